/*
 * Writes each outgoing Message as a frame the decoder can read. The frame holds the serialized
 * length, a fresh 128-bit RC4 packet key encrypted under the shared master key, and the serialized
 * bytes encrypted with that packet key. A new key is drawn from the instance's SecureRandom for
 * every message, and the upload and sent-command counters are updated per frame.
 */
package tv.tz.catalog.server.tcp.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.trafficstat.TrafficStat;

@Named
@Scope("prototype")
public class RC4Encoder extends MessageToByteEncoder<Message> {
	@Inject
	private TrafficStat rc4TrafficStat;
	
	protected static final Logger log = LoggerFactory.getLogger(RC4Encoder.class);
	private SecureRandom sr = new SecureRandom();

	public RC4Encoder() {
	}

	protected SecretKey generateKey() throws NoSuchAlgorithmException {
		KeyGenerator kg = KeyGenerator.getInstance("RC4");
		// 128 bits gives a 16-byte key, which matches the encrypted key block size the decoder
		// reads, masterKeyData.length.
		kg.init(128, sr);
		return kg.generateKey();
	}

	public Cipher getEnCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		return Cipher.getInstance("RC4");
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, Message msg, ByteBuf out) throws Exception {
		Channel channel = ctx.channel();
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
        objectOutputStream.writeObject(msg);
        // Closing flushes the object stream's buffered data into os before toByteArray reads it.
        objectOutputStream.close();
        byte[] byteArray = os.toByteArray();

        SecretKey packetKey = generateKey();
		byte[] packetKeyData = packetKey.getEncoded();

		Cipher enCipher = getEnCipher();
		enCipher.init(Cipher.ENCRYPT_MODE, RC4ProtocolProvider.masterKey);

		// Counts the full frame, so a 100-byte payload adds 4 + 0 + 16 + 100 = 120.
		rc4TrafficStat.getUploaded().addAndGet(byteArray.length + 4 + RC4ProtocolProvider.MD5_CHECKSUMM_SIZE + RC4ProtocolProvider.masterKeyData.length);
		rc4TrafficStat.getCommandSent().incrementAndGet();

		// This is the plaintext length; because RC4 keeps the length unchanged, it equals the size
		// of the encrypted payload the decoder reads.
		out.writeInt(byteArray.length);

		byte[] encPacketKeyData = enCipher.doFinal(packetKeyData);

		out.writeBytes(encPacketKeyData);

		// The packet key must be encrypted under the master key before this step, because the
		// cipher now switches to the packet key.
		enCipher.init(Cipher.ENCRYPT_MODE, packetKey);
		
		if(log.isTraceEnabled())
			log.trace("Send to "+channel.remoteAddress()+" size= "+byteArray.length+" data "+msg.toString());

		// The payload is written last, after the key block, matching the decoder's read order.
		out.writeBytes(enCipher.doFinal(byteArray));
	}
}
