/*
 * Supplies the inbound decoder and outbound encoder that acceptors and connectors add to every new
 * channel pipeline.
 */
package tv.tz.catalog.server.tcp;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;

public interface ProtocolProvider {
	public ChannelInboundHandlerAdapter getDecoder();
	
	public ChannelOutboundHandlerAdapter getEncoder();
}
