/*
 * Decodes Base32 text to bytes through Apache Commons Codec.
 */
package tv.tz.util;

/**
 * RFC 4648 Base32 decoding, as used by old-style (32-character) magnet infohashes.
 */
public class Base32 {

	public static byte[] decode(String base32) {
		// The codec class has the same simple name, so it is named in full.
		return new org.apache.commons.codec.binary.Base32().decode(base32);
	}
}
