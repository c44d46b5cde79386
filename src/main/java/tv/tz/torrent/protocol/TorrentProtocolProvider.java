/*
 * Supplies the torrent decoder and encoder to the TCP server. Each call fetches a bean from the
 * application context, so the prototype-scoped encoder is a new instance every time.
 */
package tv.tz.torrent.protocol;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.server.tcp.ProtocolProvider;
import tv.tz.util.AplicationContextHolder;

@Named
@Singleton
public class TorrentProtocolProvider implements ProtocolProvider {

	@Override
	public ChannelInboundHandlerAdapter getDecoder() {
		return AplicationContextHolder.getBean(TorrentByteToMessageDecoder.class);
	}

	@Override
	public ChannelOutboundHandlerAdapter getEncoder() {
		return AplicationContextHolder.getBean(TorrentMessageToByteEncoder.class);
	}

}
