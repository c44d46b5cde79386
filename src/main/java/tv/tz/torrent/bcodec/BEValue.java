package tv.tz.torrent.bcodec;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * A bencoded value: a byte string (byte[]), an integer (Number), a list of values or a
 * dictionary of values keyed by string.
 */
public class BEValue {

	private final Object value;

	public BEValue(byte[] value) {
		this.value = value;
	}

	public BEValue(String value) {
		this.value = toBytes(value);
	}

	public BEValue(int value) {
		this.value = Integer.valueOf(value);
	}

	public BEValue(long value) {
		this.value = Long.valueOf(value);
	}

	public BEValue(List<BEValue> value) {
		this.value = value;
	}

	public BEValue(Map<String, BEValue> value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The byte string read as UTF-8.
	 */
	public String getString() throws InvalidBEncodingException {
		try {
			return new String(getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new InvalidBEncodingException(e.getMessage());
		}
	}

	public byte[] getBytes() throws InvalidBEncodingException {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		throw new InvalidBEncodingException("Expected byte[], not " + typeName());
	}

	public Number getNumber() throws InvalidBEncodingException {
		if (value instanceof Number) {
			return (Number) value;
		}
		throw new InvalidBEncodingException("Expected Number, not " + typeName());
	}

	public int getInt() throws InvalidBEncodingException {
		return getNumber().intValue();
	}

	public long getLong() throws InvalidBEncodingException {
		return getNumber().longValue();
	}

	@SuppressWarnings("unchecked")
	public List<BEValue> getList() throws InvalidBEncodingException {
		if (value instanceof List) {
			return (List<BEValue>) value;
		}
		throw new InvalidBEncodingException("Expected List, not " + typeName());
	}

	@SuppressWarnings("unchecked")
	public Map<String, BEValue> getMap() throws InvalidBEncodingException {
		if (value instanceof Map) {
			return (Map<String, BEValue>) value;
		}
		throw new InvalidBEncodingException("Expected Map, not " + typeName());
	}

	private String typeName() {
		return value == null ? "null" : value.getClass().getSimpleName();
	}

	static byte[] toBytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
