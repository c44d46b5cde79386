package tv.tz.torrent.bcodec;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one bencoded value from a stream. It reads byte by byte and never past the end of the
 * value, so whatever follows the value can still be read from the same stream.
 */
public class BDecoder {

	private final InputStream in;

	/** The byte read ahead to tell the value type, or -1 when none is held. */
	private int indicator = -1;

	public BDecoder(InputStream in) {
		this.in = in;
	}

	public static BEValue bdecode(byte[] data) throws IOException {
		return new BDecoder(new ByteArrayInputStream(data)).bdecode();
	}

	/**
	 * Returns null at the end of the stream.
	 */
	public BEValue bdecode() throws IOException {
		if (getNextIndicator() == -1) {
			return null;
		}
		if (indicator >= '0' && indicator <= '9') {
			return bdecodeBytes();
		} else if (indicator == 'i') {
			return bdecodeNumber();
		} else if (indicator == 'l') {
			return bdecodeList();
		} else if (indicator == 'd') {
			return bdecodeMap();
		}
		throw new InvalidBEncodingException("Unknown indicator '" + (char) indicator + "'");
	}

	private int getNextIndicator() throws IOException {
		if (indicator == -1) {
			indicator = in.read();
		}
		return indicator;
	}

	private int read() throws IOException {
		int c = in.read();
		if (c == -1) {
			throw new EOFException();
		}
		return c;
	}

	private BEValue bdecodeBytes() throws IOException {
		int c = getNextIndicator();
		long length = 0;
		while (c != ':') {
			if (c < '0' || c > '9') {
				throw new InvalidBEncodingException("Bad byte string length: '" + (char) c + "'");
			}
			length = length * 10 + (c - '0');
			if (length > Integer.MAX_VALUE) {
				throw new InvalidBEncodingException("Byte string too long");
			}
			c = read();
		}
		indicator = -1;
		byte[] result = new byte[(int) length];
		int off = 0;
		while (off < result.length) {
			int n = in.read(result, off, result.length - off);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
		}
		return new BEValue(result);
	}

	private BEValue bdecodeNumber() throws IOException {
		indicator = -1;
		StringBuilder number = new StringBuilder();
		int c = read();
		while (c != 'e') {
			number.append((char) c);
			c = read();
		}
		String s = number.toString();
		if (!s.matches("-?(0|[1-9][0-9]*)") || s.equals("-0")) {
			throw new InvalidBEncodingException("Bad integer: '" + s + "'");
		}
		try {
			return new BEValue(Long.parseLong(s));
		} catch (NumberFormatException e) {
			throw new InvalidBEncodingException("Integer out of range: '" + s + "'");
		}
	}

	private BEValue bdecodeList() throws IOException {
		indicator = -1;
		List<BEValue> result = new ArrayList<BEValue>();
		while (getNextIndicator() != 'e') {
			if (indicator == -1) {
				throw new EOFException();
			}
			result.add(bdecode());
		}
		indicator = -1;
		return new BEValue(result);
	}

	private BEValue bdecodeMap() throws IOException {
		indicator = -1;
		Map<String, BEValue> result = new HashMap<String, BEValue>();
		while (getNextIndicator() != 'e') {
			if (indicator == -1) {
				throw new EOFException();
			}
			String key = bdecode().getString();
			BEValue value = bdecode();
			if (value == null) {
				throw new EOFException();
			}
			result.put(key, value);
		}
		indicator = -1;
		return new BEValue(result);
	}
}
