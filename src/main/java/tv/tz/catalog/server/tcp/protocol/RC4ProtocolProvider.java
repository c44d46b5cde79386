/*
 * Provides the RC4 framing codec to the TCP acceptors and connectors and holds the constants both
 * sides share: the master key that encrypts every per-packet key, and the checksum size counted in
 * frame lengths.
 */
package tv.tz.catalog.server.tcp.protocol;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.server.tcp.ProtocolProvider;
import tv.tz.util.AplicationContextHolder;

@Named
@Singleton
public class RC4ProtocolProvider implements ProtocolProvider {
	// placeholder key, 16 bytes (length matches the encrypted packet key)
	protected static final byte[] masterKeyData = new byte[] { 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Built once and shared by all encoders and decoders. Both ends must use the same key, or
	 * packet keys decrypt wrongly and payloads fail to deserialize.
	 */
	protected static final Key masterKey = new SecretKeySpec(masterKeyData, "RC4");

	public static final boolean USE_MD5_CHECKSUMM = false;

	/**
	 * Added into every frame-length check and traffic count in the codec; at 0 it adds nothing to
	 * those sums.
	 */
	public static final int MD5_CHECKSUMM_SIZE = 0;

	public RC4ProtocolProvider() {
	}

	@Override
	public ChannelInboundHandlerAdapter getDecoder() {
		// Fetches a bean from the application context on every call. The decoder and encoder are
		// prototype-scoped, so each channel pipeline receives its own instances.
		return (ChannelInboundHandlerAdapter) AplicationContextHolder.getBean(RC4Decoder.class);
	}

	@Override
	public ChannelOutboundHandlerAdapter getEncoder() {
		return (ChannelOutboundHandlerAdapter) AplicationContextHolder.getBean(RC4Encoder.class);
	}
}
