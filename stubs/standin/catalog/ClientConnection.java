/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): one client's TCP
 * connection. Dispatches each Message by objectName:commandName to the server's handlers, writes
 * the reply under the same names, and lets handlers push messages to this client.
 */
package standin.catalog;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.server.message.Message;

public class ClientConnection extends SimpleChannelInboundHandler<Message> {
	private static final Logger log = LoggerFactory.getLogger(ClientConnection.class);

	private final CatalogServer server;
	private Channel channel;
	/** The client id of this connection's session; null until registered. */
	Long clientId;
	/** The logged-in user; null while anonymous. */
	DtoLogin user;
	private final java.util.List<Runnable> afterReply = new java.util.ArrayList<Runnable>();

	ClientConnection(CatalogServer server) {
		this.server = server;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		channel = ctx.channel();
		server.connections.add(this);
		super.channelActive(ctx);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		server.connections.remove(this);
		server.onDisconnect(this);
		super.channelInactive(ctx);
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Message message) throws Exception {
		String key = message.getObjectName() + ":" + message.getCommandName();
		Handler handler = server.handlers.get(key);
		if (handler == null) {
			log.warn("No handler for {}", key);
			return;
		}
		Object result;
		try {
			result = handler.handle(this, message.getCommandValue());
		} catch (Exception e) {
			log.warn("Handler " + key + " failed", e);
			result = Reply.error(e.getMessage());
		}
		if (result != Reply.NONE) {
			reply(message, result);
		}
		for (Runnable task : afterReply) {
			task.run();
		}
		afterReply.clear();
	}

	/** Runs the task once the reply to the command in hand is written. */
	void afterReply(Runnable task) {
		afterReply.add(task);
	}

	private void reply(Message message, Object result) {
		Message reply = new Message();
		reply.setObjectName(message.getObjectName());
		reply.setCommandName(message.getCommandName());
		if (result instanceof Reply) {
			reply.setResponseStatus(((Reply) result).status);
			reply.setCommandValue(((Reply) result).value);
		} else {
			reply.markAsAllowed();
			reply.setCommandValue(result);
		}
		channel.writeAndFlush(reply);
	}

	/** Sends a message the client did not ask for. */
	public void push(String objectName, String commandName, Object value) {
		Message message = new Message();
		message.setObjectName(objectName);
		message.setCommandName(commandName);
		message.markAsAllowed();
		message.setCommandValue(value);
		channel.writeAndFlush(message);
	}

	public java.net.InetAddress getRemoteAddress() {
		return ((java.net.InetSocketAddress) channel.remoteAddress()).getAddress();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		log.warn("Connection error: {}", cause.toString());
		ctx.close();
	}
}
