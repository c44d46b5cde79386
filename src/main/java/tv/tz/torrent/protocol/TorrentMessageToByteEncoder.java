/*
 * Netty outbound encoder that turns torrent protocol messages into wire bytes. encode sends peer
 * messages to encodePeerMessage and handshakes to encodeHandshakeMessage; any other message writes
 * nothing. Each encoding method writes one frame into the output buffer, adds its byte count and a
 * command to the shared TrafficStat counters, then logs it. allocateBuffer sizes the buffer
 * exactly for piece messages. Pooled buffers carried by piece and extended messages are freed here
 * once copied, so such a message can be encoded only once.
 */
package tv.tz.torrent.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.server.trafficstat.TrafficStat;
import tv.tz.torrent.model.Handshake;
import tv.tz.torrent.protocol.message.AddressMessage;
import tv.tz.torrent.protocol.message.BitfieldMessage;
import tv.tz.torrent.protocol.message.CancelMessage;
import tv.tz.torrent.protocol.message.ExtendedMessage;
import tv.tz.torrent.protocol.message.HaveMessage;
import tv.tz.torrent.protocol.message.PeerMessage;
import tv.tz.torrent.protocol.message.PieceMessage;
import tv.tz.torrent.protocol.message.RequestMessage;
import tv.tz.torrent.protocol.message.TorrentMessageType;
import tv.tz.util.BufferPool;

/**
 * Prototype scope makes each getBean lookup return a new encoder, so pipelines do not share one
 * instance.
 */
@Named
@Scope("prototype")
public class TorrentMessageToByteEncoder extends MessageToByteEncoder<TorrentProtocolMessage>{

	protected static final Logger log = LoggerFactory.getLogger(TorrentMessageToByteEncoder.class);

	@Inject
	BufferPool bufferPool;
	@Inject
	TrafficStat trafficStat;
	
	private void encodeHandshakeMessage(ChannelHandlerContext ctx, Handshake handshake,
			ByteBuf out) throws UnsupportedEncodingException {
		// Handshake layout: one length byte (19), the protocol string, then the reserved,
		// info-hash and peer-id bytes exactly as the Handshake object holds them.
		out.writeByte((byte)"BitTorrent protocol".length());
		out.writeBytes("BitTorrent protocol".getBytes("ISO-8859-1"));
		out.writeBytes(handshake.getReserved());
		out.writeBytes(handshake.getInfoHash());
		out.writeBytes(handshake.getPeerId());
		// The encoder gets a fresh buffer for each message, so readableBytes is the size of this
		// frame alone.
		trafficStat.getUploaded().addAndGet(out.readableBytes());
		trafficStat.getCommandSent().incrementAndGet();
		logMessage(ctx, handshake, false);
	}
	
	private void encodePeerMessage(ChannelHandlerContext ctx, PeerMessage object,
			ByteBuf out) {
		// HAVE, REQUEST and PIECE are frequent, so they are logged only at trace level; all other
		// messages are logged at info.
		boolean traceLevel = false;
		// AddressMessage has no type, so it is handled before the switch and written as six raw
		// bytes (4-byte IP, 2-byte port) with no length prefix or id byte.
		if (object instanceof AddressMessage){
			AddressMessage message = (AddressMessage) object;
			out.writeInt(message.getIp());
			out.writeShort(message.getPort());
		}else{
			switch (object.getType()) {
			case KEEP_ALIVE:
				// A keep-alive is only a zero length prefix, with no id byte.
				out.writeInt(0);
				break;
			case CHOKE:
			case UNCHOKE:
			case INTERESTED:
			case NOT_INTERESTED:
				// The length of 1 covers only the id byte, since these messages have no payload.
				out.writeInt(1);
				out.writeByte(object.getType().getTypeByte());
				break;
			case HAVE:
				out.writeInt(5);
				out.writeByte(object.getType().getTypeByte());
				out.writeInt(((HaveMessage)object).getPieceIndex());
				traceLevel = true;
				break;
			case BITFIELD:
				BitSet bitfield = ((BitfieldMessage)object).getBitfield();
				int bits = ((BitfieldMessage)object).getPieceCount();
				// Payload bytes are the bit count rounded up to whole bytes, e.g. 10 pieces give
				// (10+7)>>3 = 2 bytes and a length prefix of 3.
				int l = (bits + 7)>>3;
				out.writeInt(l + 1);
				out.writeByte(object.getType().getTypeByte());
				// Bits are packed high bit first: piece 0 goes to bit 7 of the first byte. With 10
				// pieces and pieces 0 and 9 set, the bytes are 0x80 and 0x40.
				int b = 7;
				int data = 0;
				for (int i = 0; i < bits; i++) {
					if (bitfield.get(i)) {
						data |= 1 << b;
					}
					b--;
					if (b < 0) {
						out.writeByte((byte) data);
						b = 7;
						data = 0;
					}
				}
				// Writes the last, partly filled byte; its unused low bits stay zero.
				if(b != 7)
					out.writeByte((byte) data);
				break;
			case REQUEST:
				// 13 = id byte + piece, offset and length as three 4-byte ints.
				out.writeInt(13);
				out.writeByte(object.getType().getTypeByte());
				out.writeInt(((RequestMessage) object).getPiece());
				out.writeInt(((RequestMessage) object).getOffset());
				out.writeInt(((RequestMessage) object).getLength());
				traceLevel = true;
				break;
			case PIECE:
				PieceMessage pieceMessage = (PieceMessage)object;
				BufferPool.PooledBuffer blockBuffer = pieceMessage.getBuffer();
				// 9 = id byte + piece and offset ints; the block is the pooled buffer's whole
				// capacity.
				out.writeInt(9 + blockBuffer.capacity());
				out.writeByte(object.getType().getTypeByte());
				out.writeInt(pieceMessage.getPiece());
				out.writeInt(pieceMessage.getOffset());
				out.writeBytes(blockBuffer.getByteArray(), 0, blockBuffer.capacity());
				// Returns the block to the pool after copying it; the message's buffer must not be
				// used again.
				blockBuffer.free();
				traceLevel = true;
				break;
			case CANCEL:
				out.writeInt(13);
				out.writeByte(object.getType().getTypeByte());
				out.writeInt(((CancelMessage) object).getPiece());
				out.writeInt(((CancelMessage) object).getOffset());
				out.writeInt(((CancelMessage) object).getLength());
				break;
			case EXTENDED:
				BufferPool.PooledBuffer payload = ((ExtendedMessage)object).getPayload();
				// 2 = id byte + one-byte extended id; the id is cut to one byte, which is why
				// ExtendedMessage.validate keeps it within 0..255.
				out.writeInt(2 + payload.capacity());
				out.writeByte(object.getType().getTypeByte());
				out.writeByte((byte) ((ExtendedMessage) object).getExtendedId());
				out.writeBytes(payload.getByteArray(), 0, payload.capacity());
				payload.free();
				break;
			default:
				throw new IllegalStateException("Message type should have been properly defined by now.");
			}
		}
		trafficStat.getUploaded().addAndGet(out.readableBytes());
		trafficStat.getCommandSent().incrementAndGet();
		logMessage(ctx, object, traceLevel);
	}
	
	@Override
	protected ByteBuf allocateBuffer(ChannelHandlerContext ctx, TorrentProtocolMessage msg, boolean preferDirect) throws Exception {
		// A piece's size is known in advance (4-byte prefix + 9 header bytes + block), so the
		// buffer is allocated exactly and never grows during the large copy.
		if (msg instanceof PieceMessage){
			PieceMessage pieceMessage = (PieceMessage)msg;
			BufferPool.PooledBuffer blockBuffer = pieceMessage.getBuffer();
			return ctx.alloc().buffer(4 + 9 + blockBuffer.capacity());
		}
		return super.allocateBuffer(ctx, msg, preferDirect);
	}
	
	private void logMessage(ChannelHandlerContext ctx, Object message, boolean traceLevel){
		if (traceLevel){
			if (log.isTraceEnabled()){
				log.trace("TORRENT_SEND from {} to {}  TorentData {}", ctx.channel().localAddress(), ctx.channel().remoteAddress(), message);
			}
		}else{
			log.info("TORRENT_SEND from {} to {}  TorentData {}", ctx.channel().localAddress(), ctx.channel().remoteAddress(), message);
		}
	}
	
	@Override
	protected void encode(ChannelHandlerContext ctx, TorrentProtocolMessage msg,
			ByteBuf out) throws Exception {
		
		// Messages that are neither a PeerMessage nor a Handshake leave out empty and update no
		// counters.
		if (msg instanceof PeerMessage){
			encodePeerMessage(ctx, (PeerMessage) msg, out);
		}else if (msg instanceof Handshake){
			encodeHandshakeMessage(ctx, (Handshake) msg, out);
		}
	}

}
