/*
 * Round-trips peer-wire messages through one EmbeddedChannel that holds both the outbound encoder
 * and the inbound decoder. Each test writes an object outbound, reads the encoded ByteBuf and
 * checks bytes at fixed offsets. The handshake test then feeds those same bytes back inbound to
 * get the decoded object.
 */
package tv.tz.torrent.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

import tv.tz.catalog.server.trafficstat.TrafficStat;
import tv.tz.torrent.model.Handshake;
import tv.tz.torrent.protocol.message.BitfieldMessage;
import tv.tz.util.BufferPool;

public class WireCodecTest {

	/**
	 * The handlers' bufferPool and trafficStat fields are assigned directly before the channel is
	 * built. The decoder reuses the encoder's TrafficStat, so both directions count into one
	 * object.
	 */
	private static EmbeddedChannel channel() {
		TorrentMessageToByteEncoder encoder = new TorrentMessageToByteEncoder();
		encoder.bufferPool = new BufferPool();
		encoder.trafficStat = new TrafficStat();
		TorrentByteToMessageDecoder decoder = new TorrentByteToMessageDecoder();
		decoder.trafficStat = encoder.trafficStat;
		return new EmbeddedChannel(encoder, decoder);
	}

	/**
	 * Gives twenty bytes counting up from the given value, so bytes(1) is 1..20 and bytes(100) is
	 * 100..119; the two calls give an info hash and a peer id that differ at every position.
	 */
	private static byte[] bytes(int from) {
		byte[] b = new byte[20];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (from + i);
		}
		return b;
	}

	@Test
	void aHandshakeGoesOverTheWireWithItsExtensionBit() {
		EmbeddedChannel channel = channel();
		Handshake sent = new Handshake(bytes(1), bytes(100));
		sent.setHaveExtensionSupport(true);
		channel.writeOutbound(sent);
		ByteBuf wire = channel.readOutbound();
		// 68 = 1 length byte + 19 protocol-name bytes + 8 reserved bytes + 20 info-hash bytes + 20
		// peer-id bytes.
		assertEquals(68, wire.readableBytes());
		// Offset 1 + 19 + 5 is the sixth reserved byte, and 0x10 there is the extension-protocol
		// bit that setHaveExtensionSupport(true) must produce.
		assertEquals(0x10, wire.getByte(1 + 19 + 5));

		// The encoder's own output goes straight back in, so the decoder is checked against
		// exactly what the encoder wrote.
		channel.writeInbound(wire);
		Handshake received = channel.readInbound();
		assertArrayEquals(bytes(1), received.getInfoHash());
		assertArrayEquals(bytes(100), received.getPeerId());
		assertTrue(received.isHaveExtensionSupport());
	}

	@Test
	void aBitfieldCarriesOneBitPerPieceOfTheTorrent() {
		EmbeddedChannel channel = channel();
		BitSet have = new BitSet();
		have.set(0);
		have.set(9);
		// 20 pieces: 3 bytes, however few of the last pieces are set
		channel.writeOutbound(new BitfieldMessage(have, 20));
		ByteBuf wire = channel.readOutbound();
		// Length prefix (4) + message id (1) + ceil(20 / 8) = 3 payload bytes.
		assertEquals(4 + 1 + 3, wire.readableBytes());
		// The length prefix counts the id byte and the payload but not its own four bytes.
		assertEquals(1 + 3, wire.getInt(0));
		// Bits run high-first, so piece 0 is 0x80 of the first payload byte and piece 9 is the
		// second bit of the next byte, 0x40.
		assertEquals(0x80, wire.getByte(5) & 0xFF);
		assertEquals(0x40, wire.getByte(6) & 0xFF);
		assertEquals(0, wire.getByte(7));
	}
}
