package tv.tz.tools;

import java.io.IOException;
import java.io.InputStream;

/**
 * имеющаяся реализация Hex предусматривает чтение и запись
 * из/в поток как строкового представления бинарника, так и "неудобных"
 * с точки зрения ASCII (0-127) данных.
 */
public class UnpackInputStream extends InputStream {
	/**
	 * Reverses PackOutputStream: every two hex characters give one byte.
	 */
	private InputStream is;

	public UnpackInputStream(InputStream is){
		this.is = is;
	}

	public int read() throws IOException {
		// до 9 - отнять '0', больше 9 - отнять 'a'-10
		// должны получить 4 бита, сдвиг влево на эти 4 бита
		
		int data = is.read();
		if(data < 0){
			return -1;
		}
		// Any character above '9' is treated as lowercase a-f, e.g. "3f" gives 63. Uppercase or
		// non-hex characters give wrong values without an error.
		int res = ((data <= '9') ? (data - '0') : (data - 'a' + 10)) << 4;
		
		data = is.read();
		// If the count of characters is odd, the last lone character is dropped and end of stream
		// is reported.
		if(data < 0){
			return -1;
		}
		res |= (data <= '9') ? (data - '0') : (data - 'a' + 10);
		
		return res;
	}
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	public int read(byte[] b, int off, int len) throws IOException {
		int r;
		for(int i=0; i<len; ++i){
			r = read();
			if(r == -1){
				// Returns the bytes read before the end, and -1 only when none were read.
				return i == 0 ? -1 : i;
			}
			b[off+i] = (byte)(r&0xff);
		}
		return len;
	}
	public int available() throws IOException {
		// Two characters make one byte, so 5 available characters report 2.
		return (is.available() >> 1);
	}
	public void close() throws IOException {
		is.close();
		is = null;
	}
	public synchronized void mark(int readlimit) {
		// The limit is doubled because n bytes span 2n characters.
		is.mark(readlimit << 1);
	}
	public boolean markSupported() {
		return is.markSupported();
	}
	public synchronized void reset() throws IOException {
		is.reset();
	}
	public long skip(long n) throws IOException {
		// n bytes span 2n characters in the underlying stream.
		return is.skip(n << 1) >> 1;
	}
}
