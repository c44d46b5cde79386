package tv.tz.torrent.bcodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes bencoded data. Dictionary keys are written in sorted order, as the format requires.
 */
public class BEncoder {

	@SuppressWarnings("unchecked")
	public static void bencode(Object o, OutputStream out) throws IOException {
		if (o instanceof BEValue) {
			o = ((BEValue) o).getValue();
		}
		if (o instanceof String) {
			bencode(BEValue.toBytes((String) o), out);
		} else if (o instanceof byte[]) {
			bencode((byte[]) o, out);
		} else if (o instanceof Number) {
			bencode((Number) o, out);
		} else if (o instanceof List) {
			bencode((List<BEValue>) o, out);
		} else if (o instanceof Map) {
			bencode((Map<String, BEValue>) o, out);
		} else {
			throw new IllegalArgumentException("Cannot bencode: " + (o == null ? null : o.getClass()));
		}
	}

	public static void bencode(byte[] bytes, OutputStream out) throws IOException {
		out.write(Integer.toString(bytes.length).getBytes("US-ASCII"));
		out.write(':');
		out.write(bytes);
	}

	public static void bencode(Number n, OutputStream out) throws IOException {
		out.write('i');
		out.write(Long.toString(n.longValue()).getBytes("US-ASCII"));
		out.write('e');
	}

	public static void bencode(List<BEValue> list, OutputStream out) throws IOException {
		out.write('l');
		for (BEValue value : list) {
			bencode(value, out);
		}
		out.write('e');
	}

	public static void bencode(Map<String, BEValue> map, OutputStream out) throws IOException {
		out.write('d');
		for (Map.Entry<String, BEValue> entry : new TreeMap<String, BEValue>(map).entrySet()) {
			bencode(BEValue.toBytes(entry.getKey()), out);
			bencode(entry.getValue(), out);
		}
		out.write('e');
	}

	/**
	 * The returned buffer is array-backed with the data starting at index 0.
	 */
	public static ByteBuffer bencode(Map<String, BEValue> map) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bencode(map, out);
		return ByteBuffer.wrap(out.toByteArray());
	}
}
