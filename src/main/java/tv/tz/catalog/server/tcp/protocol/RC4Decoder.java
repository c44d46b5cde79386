/*
 * Turns incoming frames into Java objects. A frame holds a 4-byte payload length, then the
 * per-packet key encrypted under the shared master key, then the RC4-encrypted serialized object.
 * decode first asks decodable whether a whole frame has arrived. decodeMessage then recovers the
 * packet key, decrypts and deserializes the payload, and updates the traffic counters.
 */
package tv.tz.catalog.server.tcp.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.trafficstat.TrafficStat;

@Named
@Scope("prototype")
public class RC4Decoder extends ByteToMessageDecoder {
	@Inject
	private TrafficStat rc4TrafficStat;

	protected final static Logger log = LoggerFactory.getLogger(RC4Decoder.class);

	/**
	 * Lengths outside 1 to this bound are treated as invalid frames.
	 */
	private final static int MESSAGE_LENGTH_LIMIT = 655360000;

	public RC4Decoder() {
	}

	public Cipher getEnCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		return Cipher.getInstance("RC4");
	}

	public boolean decodable(ChannelHandlerContext ctx, ByteBuf in) {
		if (in.readableBytes() >= 4) {
			// Mark and reset peek at the length without consuming it, so a partial frame stays
			// intact for the next call.
			in.markReaderIndex();
			int length = in.readInt();
			in.resetReaderIndex();

			// An invalid length returns true so that decodeMessage runs and throws, instead of
			// waiting for a frame that could never complete.
			if (length < 1 || length > MESSAGE_LENGTH_LIMIT) {
				return true;
			}
			
			// For example, a 100-byte payload with the 16-byte key block and zero checksum needs 4
			// + 16 + 0 + 100 = 120 readable bytes.
			length += (4 + RC4ProtocolProvider.masterKeyData.length + RC4ProtocolProvider.MD5_CHECKSUMM_SIZE);
			int buffLentgh = in.readableBytes();

			if (buffLentgh >= length) {
				return true;
			}
		}

		return false;
	}

	public void decodeMessage(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		Channel channel = ctx.channel();

		int length = in.readInt();

		if ((length < 1) || (length > MESSAGE_LENGTH_LIMIT))
			throw new ServerException("Invalid packet rceived, length=" + length + ", from "
					+ channel.remoteAddress());

		// Counts the whole frame, including the header and key block, mirroring the encoder's
		// upload count.
		rc4TrafficStat.getDownloaded().addAndGet(length + 4 + RC4ProtocolProvider.MD5_CHECKSUMM_SIZE + RC4ProtocolProvider.masterKeyData.length);
		rc4TrafficStat.getCommandReceived().incrementAndGet();

		byte[] encPacketKey = new byte[RC4ProtocolProvider.masterKeyData.length];

		in.readBytes(encPacketKey);

		// A fresh Cipher is made per message. RC4 output is the same length as its input, so the
		// key block and the payload decrypt to the sizes they were read as.
		Cipher deCipher = getEnCipher();
		deCipher.init(Cipher.DECRYPT_MODE, RC4ProtocolProvider.masterKey);
		byte[] packetKey = deCipher.doFinal(encPacketKey);

		// The same cipher is re-initialised with the recovered per-packet key before the payload
		// is decrypted.
		deCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(packetKey, "RC4"));

		byte[] data = new byte[length];

		in.readBytes(data);
		
		data = deCipher.doFinal(data);
		
		ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(data));
		Object object = null;
		try {
			// A failure is logged, with the message at error level and the stack trace at debug,
			// then rethrown into the pipeline's exception handling.
			object = objectInputStream.readObject();
		} catch (Throwable e) {
			log.error("Unable to deserialize message from {}: {}", channel.remoteAddress(), e.getMessage());
			log.debug("Unable to deserialize message from "+channel.remoteAddress(), e);

			throw new Exception("Unable to deserialize message from "+channel.remoteAddress(), e);
		}
		
		out.add(object);
		
		logMessage(channel, object.toString(), length);
	}

	protected final void logMessage(Channel session, String result, int length) {
		if (log.isTraceEnabled())
			log.trace(
					"RECEIVED  size {} FROM {} : {}",
					length, session.remoteAddress(), result);
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		// Returning without reading makes ByteToMessageDecoder wait for more bytes. After a full
		// frame is read it calls decode again, so several frames in one buffer are all decoded.
		if (!decodable(ctx, in))
			return;

		decodeMessage(ctx, in, out);
	}
}
