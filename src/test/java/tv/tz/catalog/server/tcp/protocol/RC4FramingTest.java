/*
 * Encodes a Message through RC4Encoder in one embedded channel and feeds the bytes to RC4Decoder
 * in another. It checks that the message returns equal, that a partial frame yields nothing until
 * the rest arrives, and that a negative length is refused. Both codecs and TrafficStat come from
 * one Spring context, so the bytes counted on the way out and the way in land in the same
 * TrafficStat.
 */
package tv.tz.catalog.server.tcp.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.trafficstat.TrafficStat;

/** The framing that the client and the catalog server speak: a Message goes through RC4Encoder and comes back whole. */
class RC4FramingTest {

	private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(TrafficStat.class,
			RC4Encoder.class, RC4Decoder.class);

	@Test
	void messageComesBackWholeEvenWhenSplit() {
		Message msg = new Message();
		msg.setObjectName("news");
		msg.setCommandName("GET_NEWS");
		msg.setObjectId("42");
		msg.setCommandValue(new ArrayList<>(java.util.List.of("a", "b")));
		msg.markAsAllowed();

		EmbeddedChannel out = new EmbeddedChannel(context.getBean(RC4Encoder.class));
		out.writeOutbound(msg);
		ByteBuf frame = out.readOutbound();

		EmbeddedChannel in = new EmbeddedChannel(context.getBean(RC4Decoder.class));
		// A retained slice of the first ten bytes. What is left of frame is then written as the
		// remainder.
		ByteBuf first = frame.readRetainedSlice(10);
		in.writeInbound(first);
		assertNull(in.readInbound(), "half a frame is held back");
		in.writeInbound(frame);
		Message back = in.readInbound();

		assertEquals(msg, back);
		// The status set by markAsAllowed before encoding comes back as "ok" after decoding.
		assertEquals("ok", back.getResponseStatus());
		assertEquals(msg.getCommandValue(), back.getCommandValue());
		TrafficStat stat = context.getBean(TrafficStat.class);
		// Bytes counted while encoding equal bytes counted while decoding.
		assertEquals(stat.getUploaded().get(), stat.getDownloaded().get());
	}

	@Test
	void badLengthIsRefused() {
		EmbeddedChannel in = new EmbeddedChannel(context.getBean(RC4Decoder.class));
		// A length prefix of -5 followed by eight bytes. The decoder throws instead of waiting for
		// more input.
		ByteBuf bad = Unpooled.buffer().writeInt(-5).writeLong(0);
		assertThrows(DecoderException.class, () -> in.writeInbound(bad));
	}
}
