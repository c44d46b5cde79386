/*
 * Writes arrays, matrices and strings with a length prefix so DataInputStreamExt can read them
 * back. Counts are written as 16-bit values, except writeBigByteArray, which uses 32 bits.
 * Matrices write row count, then column count, then their rows in order.
 */
package tv.tz.tools;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class DataOutputStreamExt extends DataOutputStream {
	public DataOutputStreamExt(OutputStream out) {
		super(out);
	}

	// byte ============================================================

	public void writeByteArray(byte[] array) throws IOException {
		// writeShort keeps only the low 16 bits, so the reader needs the array to have at most
		// 32767 elements.
		writeShort(array.length);
		
		write(array);
	}

	public void writeBigByteArray(byte[] array) throws IOException {
		writeInt(array.length);
		
		write(array);
	}
	
	// short ============================================================

	public void writeShortArray(short[] array) throws IOException {
		writeShort(array.length);
		
		for (short i = 0; i < array.length; ++i) {
			writeShort(array[i]);
		}
	}

	// boolean ==========================================================

	public void writeBooleanArray(boolean[] array) throws IOException {
		writeShort(array.length);
		
		for (short i = 0; i < array.length; ++i) {
			writeBoolean(array[i]);
		}
	}

	// int ==============================================================

	public void writeIntArray(int[] array) throws IOException {
		writeShort(array.length);
		
		for (short i = 0; i < array.length; ++i) {
			writeInt(array[i]);
		}
	}

	public void writeIntMatrix(int[][] matrix) throws IOException {
		writeShort(matrix.length);
		// The column count comes from row 0, so every row must have that width and the matrix
		// needs at least one row; an empty array throws ArrayIndexOutOfBoundsException.
		writeShort(matrix[0].length);
		for (short i = 0; i < matrix.length; i++) {
			for (short j = 0; j < matrix[0].length; j++) {
				writeInt(matrix[i][j]);
			}
		}
	}


	// String ===========================================================

	public void writeStringArray(String[] array) throws IOException {
		writeShort(array.length);
		
		for (short i = 0; i < array.length; ++i) {
			writeString(array[i]);
		}
	}

	// matrix ===========================================================

	public void writeByteMatrix(byte[][] array) throws IOException {
		writeShort(array.length);
		writeShort(array[0].length);
		
		for (short i = 0; i < array.length; ++i) {
			// Each row is written whole, so the reader gets back the right data only when every
			// row has the same length as row 0.
			write(array[i]);
		}
	}

	public void writeShortMatrix(short[][] array) throws IOException {
		writeShort(array.length);
		writeShort(array[0].length);
		
		for (short i = 0; i < array.length; ++i) {
			for (short j = 0; j < array[0].length; ++j) {
				writeShort(array[i][j]);
			}
		}
	}

	// strings ==========================================================

	public void writeString(String str) throws IOException {
		// Every JVM supports UTF-8, so the empty catch is never reached in practice.
		try {
			// length prefix is the UTF-8 byte count, as readString expects
			byte[] bytes = str.getBytes("UTF-8");
			writeShort(bytes.length);
			write(bytes);
		} catch (UnsupportedEncodingException e) {
		}
	}

	public void writeStr(String str) throws IOException {
		// Writes the char count and then two bytes per char, the layout readStr expects.
		writeShort(str.length());
		writeChars(str);
	}
}
