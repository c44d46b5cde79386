/*
 * Reads back the length-prefixed layout that DataOutputStreamExt writes. Each array starts with a
 * signed 16-bit element count, or a 32-bit count for big byte arrays, followed by elements in
 * DataInputStream's big-endian form. A matrix carries its row count and then its column count, and
 * every row has that width.
 */
package tv.tz.tools;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataInputStreamExt extends DataInputStream {
	public DataInputStreamExt(InputStream in) {
		super(in);
	}

	// byte ============================================================

	public byte[] readAllAvailable() throws IOException {
		// The size comes from available(), which is only an estimate; readFully then blocks until
		// that many bytes arrive or throws EOFException.
		byte[] data = new byte[available()];
		readFully(data);
		return data;
	}

	public byte[] readByteArray() throws IOException {
		// readShort is signed, so a count above 32767 reads back as negative and array creation
		// throws NegativeArraySizeException.
		int size = readShort();
		byte[] data = new byte[size];
		readFully(data);
		return data;
	}

	public byte[] readBigByteArray() throws IOException {
		// The 32-bit count lets byte arrays go past the 32767 limit of readByteArray.
		byte[] data = new byte[readInt()];
		readFully(data);
		return data;
	}

	// short ============================================================

	public short[] readShortArray() throws IOException {
		short[] data = new short[readShort()];
		// A short loop index is enough because a length from readShort never exceeds 32767.
		for (short i = 0; i < data.length; ++i) {
			data[i] = readShort();
		}
		return data;
	}

	// boolean ==========================================================

	public boolean[] readBooleanArray() throws IOException {
		boolean[] data = new boolean[readShort()];
		for (short i = 0; i < data.length; ++i) {
			data[i] = readBoolean();
		}
		return data;
	}

	// int ==============================================================

	public int[] readIntArray() throws IOException {
		int[] data = new int[readShort()];
		for (short i = 0; i < data.length; ++i) {
			data[i] = readInt();
		}
		return data;
	}

	// String ===========================================================

	public String[] readStringArray() throws IOException {
		String[] data = new String[readShort()];
		for (short i = 0; i < data.length; ++i) {
			data[i] = readString();
		}
		return data;
	}

	// matrix ===========================================================

	public byte[][] readByteMatrix() throws IOException {
		// Java evaluates array dimensions from left to right, so the row count is read before the
		// column count, in the order the writer puts them.
		byte[][] data = new byte[readShort()][readShort()];
		for (short i = 0; i < data.length; ++i) {
			readFully(data[i]);
		}
		return data;
	}

	public short[][] readShortMatrix() throws IOException {
		short[][] data = new short[readShort()][readShort()];
		for (short i = 0; i < data.length; ++i) {
			for (short j = 0; j < data[i].length; ++j) {
				data[i][j] = readShort();
			}
		}
		return data;
	}

	public int[][] readIntMatrix() throws IOException {
		int[][] data = new int[readShort()][readShort()];
		for (short i = 0; i < data.length; ++i) {
			for (short j = 0; j < data[i].length; ++j) {
				data[i][j] = readInt();
			}
		}
		return data;
	}

	// strings ==========================================================

	/**
	 * todo: проверить, правильно ли читает!!!!!!!
	 */
	public String readString() throws IOException {
		// The prefix counts UTF-8 bytes, not characters, which matches writeString.
		int l = readShort();

		byte[] b = new byte[l];

		readFully(b);

		return new String(b, "UTF-8");
	}

	/**
	 * todo: проверить, правильно ли читает!!!!!!!
	 */
	public String readStr() throws IOException {
		// The prefix counts UTF-16 chars of two bytes each, which matches writeStr; it cannot be
		// mixed with readString.
		int l = readShort();

		char[] ch = new char[l];

		for (int i = 0; i < ch.length; i++) {
			ch[i] = readChar();
		}

		return new String(ch);
	}
}
