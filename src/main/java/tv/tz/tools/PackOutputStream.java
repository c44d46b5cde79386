package tv.tz.tools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * имеющаяся реализация Hex предусматривает чтение и запись из/в поток как строкового представления
 * бинарника, так и "неудобных" с точки зрения ASCII (0-127) данных.
 * 
 */
public class PackOutputStream extends OutputStream{

	/**
	 * Writes every byte as two lowercase hex characters, e.g. 10 becomes "0a", so output is twice
	 * the input size. UnpackInputStream reverses it.
	 */
	private OutputStream os;

	public PackOutputStream(OutputStream os) {
		this.os = os;
	}

	@Override
	public void write(int b) throws IOException {
		// The mask turns a negative byte into 0-255, e.g. -1 becomes "ff".
		String result = byteToHex(b & 0xff);
		
		for(int i=0; i<result.length(); ++i){
			os.write(result.charAt(i));
		}
	}

	@Override
	public void write(byte b[], int off, int len)throws IOException {
		for (int i = off; i < off+len; i++) {
			// Every byte goes through write(int), so the bulk path hex-encodes too.
			write(b[i]);
		}
	}

	private static String byteToHex(int one) {
		String result = Integer.toHexString(one);
		// toHexString drops the leading zero: 10 gives "a", padded to "0a".
		while (result.length() < 2) {
			result = "0" + result;
		}
		return result;
	}

	@Override
	public void write(byte b[]) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void close() throws IOException {
		os.close();
	}

	@Override
	public void flush() throws IOException {
		os.flush();
	}

	
}
