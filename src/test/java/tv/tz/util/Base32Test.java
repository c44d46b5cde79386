/*
 * Checks that a 40-digit hex info hash and its Base32 form decode to the same 20 bytes. It also
 * checks that MagnetTorrent reports the same upper-case hex hash whether the btih is given in
 * Base32 or in lower-case hex.
 */
package tv.tz.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tv.tz.torrent.common.protocol.MagnetTorrent;

class Base32Test {

	private static final String HEX = "C12FE1C06BBA254A9DC9F519B335AA7C1367A88A";

	@Test
	void oldStyleMagnetHashMatchesItsHexForm() throws Exception {
		String base32 = new org.apache.commons.codec.binary.Base32().encodeAsString(
				org.apache.commons.codec.binary.Hex.decodeHex(HEX));
		// 20 bytes are 160 bits, exactly 32 five-bit Base32 characters, so no padding appears.
		assertEquals(32, base32.length());
		assertArrayEquals(org.apache.commons.codec.binary.Hex.decodeHex(HEX), Base32.decode(base32));

		MagnetTorrent oldStyle = new MagnetTorrent("magnet:?xt=urn:btih:" + base32 + "&dn=film");
		assertEquals(HEX, oldStyle.getHexInfoHash());
		assertEquals(HEX, new MagnetTorrent("magnet:?xt=urn:btih:" + HEX.toLowerCase()).getHexInfoHash());
	}
}
