/*
 * Checks the bencode codec both ways: BEncoder writes values, lists and maps to a stream or into a
 * ByteBuffer, and BDecoder turns bytes back into BEValue trees that the tests read through typed
 * getters. Expected text is built in ISO-8859-1 so that each char stands for exactly one byte, and
 * is either compared with encoder output or fed to the decoder.
 */
package tv.tz.torrent.bcodec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class BencodeTest {

	/**
	 * ISO-8859-1 maps every byte 0 to 255 to the char of the same value, so the returned string
	 * carries the raw encoded bytes unchanged.
	 */
	private static String encode(Object o) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BEncoder.bencode(o, out);
		return new String(out.toByteArray(), "ISO-8859-1");
	}

	@Test
	void valuesAreWrittenInTheirBencodedForms() throws Exception {
		assertEquals("4:spam", encode(new BEValue("spam")));
		assertEquals("i-42e", encode(new BEValue(-42)));
		assertEquals("i0e", encode(new BEValue(0L)));
		assertEquals("l4:spami3ee", encode(new BEValue(Arrays.asList(new BEValue("spam"), new BEValue(3)))));
		// An empty byte array still gets its length prefix, so it encodes as zero followed by the
		// colon.
		assertEquals("0:", encode(new BEValue(new byte[0])));
	}

	@Test
	void dictionaryKeysAreWrittenSorted() throws Exception {
		Map<String, BEValue> map = new HashMap<String, BEValue>();
		map.put("zeta", new BEValue(1));
		map.put("alpha", new BEValue("x"));
		map.put("mid", new BEValue(new HashMap<String, BEValue>()));
		// HashMap iteration order is unspecified, yet the output must list keys alphabetically
		// (alpha, mid, zeta), and the empty nested map shows as a bare d and e.
		assertEquals("d5:alpha1:x3:midde4:zetai1ee", encode(map));

		ByteBuffer buffer = BEncoder.bencode(map);
		// The returned buffer must be ready to read, with position 0 and remaining() spanning
		// exactly the encoded bytes that the next line slices from array().
		assertEquals(0, buffer.position());
		assertEquals("d5:alpha1:x3:midde4:zetai1ee", new String(buffer.array(), 0, buffer.remaining(), "ISO-8859-1"));
	}

	@Test
	void decodingGivesBackWhatWasEncoded() throws Exception {
		BEValue value = BDecoder.bdecode("d4:listli1ei-2ee3:str3:abc3:numi1234567890123ee".getBytes("ISO-8859-1"));
		Map<String, BEValue> map = value.getMap();
		assertEquals(1, map.get("list").getList().get(0).getInt());
		assertEquals(-2, map.get("list").getList().get(1).getInt());
		assertEquals("abc", map.get("str").getString());
		assertEquals(1234567890123L, map.get("num").getLong());
		// Re-encoding sorts the keys, so num now comes before str even though the input listed str
		// first.
		assertEquals("d4:listli1ei-2ee3:numi1234567890123e3:str3:abce", encode(value));
	}

	@Test
	void theDecoderStopsAtTheEndOfTheValue() throws Exception {
		// a ut_metadata data message: a dictionary followed by raw bytes
		ByteArrayInputStream in = new ByteArrayInputStream("d8:msg_typei1e5:piecei0eeRAW".getBytes("ISO-8859-1"));
		BDecoder decoder = new BDecoder(in);
		// The decoder must consume only up to the dictionary's closing e; reading ahead would
		// swallow the trailing bytes the next two reads expect.
		assertEquals(1, decoder.bdecode().getMap().get("msg_type").getInt());
		assertEquals('R', in.read());
		assertEquals('A', in.read());
	}

	@Test
	void malformedInputIsRejected() throws Exception {
		// A leading zero and negative zero are not accepted integers, and an unknown first byte
		// names no type; the EOF cases end a string after 3 of its 5 bytes and leave a list
		// without its closing e.
		assertThrows(InvalidBEncodingException.class, () -> BDecoder.bdecode("i03e".getBytes("ISO-8859-1")));
		assertThrows(InvalidBEncodingException.class, () -> BDecoder.bdecode("i-0e".getBytes("ISO-8859-1")));
		assertThrows(InvalidBEncodingException.class, () -> BDecoder.bdecode("x".getBytes("ISO-8859-1")));
		assertThrows(EOFException.class, () -> BDecoder.bdecode("5:abc".getBytes("ISO-8859-1")));
		assertThrows(EOFException.class, () -> BDecoder.bdecode("li1e".getBytes("ISO-8859-1")));
		assertThrows(InvalidBEncodingException.class, () -> new BEValue("text").getInt());
		// Empty input yields null rather than an exception.
		assertNull(BDecoder.bdecode(new byte[0]));
		assertArrayEquals("ab".getBytes("ISO-8859-1"), BDecoder.bdecode("2:ab".getBytes("ISO-8859-1")).getBytes());
	}
}
