/*
 * Decodes the inbound byte stream of a BitTorrent peer connection into message objects, moving
 * through three states: a 6-byte remote address, then the handshake, then length-prefixed peer
 * messages. decode first asks decodable whether one complete unit for the current state is
 * buffered. decodable peeks at lengths with mark/reset, so nothing is consumed. Only then does
 * decode call the matching decode method, which reads the unit, may advance the state and adds one
 * object to the output list. Handshakes and peer messages also bump the shared TrafficStat
 * counters and are logged.
 */
package tv.tz.torrent.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.UnsupportedEncodingException;
import java.rmi.ServerException;
import java.util.BitSet;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.server.trafficstat.TrafficStat;
import tv.tz.torrent.common.Torrent;
import tv.tz.torrent.model.Handshake;
import tv.tz.torrent.protocol.message.AddressMessage;
import tv.tz.torrent.protocol.message.BitfieldMessage;
import tv.tz.torrent.protocol.message.CancelMessage;
import tv.tz.torrent.protocol.message.ChokeMessage;
import tv.tz.torrent.protocol.message.ExtendedMessage;
import tv.tz.torrent.protocol.message.HaveMessage;
import tv.tz.torrent.protocol.message.InterestedMessage;
import tv.tz.torrent.protocol.message.KeepAliveMessage;
import tv.tz.torrent.protocol.message.NotInterestedMessage;
import tv.tz.torrent.protocol.message.PeerMessage;
import tv.tz.torrent.protocol.message.PieceMessage;
import tv.tz.torrent.protocol.message.RequestMessage;
import tv.tz.torrent.protocol.message.TorrentMessageType;
import tv.tz.torrent.protocol.message.UnchokeMessage;
import tv.tz.util.BufferPool;

/**
 * Prototype scope gives each injection a fresh decoder, so the state field and the buffered input
 * are not shared between channels.
 */
@Named
@Scope("prototype")
public class TorrentByteToMessageDecoder extends ByteToMessageDecoder {
    protected static final Logger log = LoggerFactory.getLogger(TorrentByteToMessageDecoder.class);
    /**
     * Upper bound on a peer message's length prefix: 100 × 64 KiB = 6,553,600 bytes. Both the peek
     * and the decode reject anything negative or larger.
     */
    private static final int MESSAGE_LENGTH_LIMIT = 100 * 64 * 1024;

    public enum TorrentDecoderState {
        WAITFOR_REMOTE_ADDR,
        WAITFOR_HANDSHAKE,
        HANDSHAKED
    }

    /**
     * Starts at WAITFOR_HANDSHAKE. decodeRemoteAddr moves WAITFOR_REMOTE_ADDR to
     * WAITFOR_HANDSHAKE, and a successful handshake moves to HANDSHAKED, which no code here
     * leaves.
     */
    private TorrentDecoderState state = TorrentDecoderState.WAITFOR_HANDSHAKE;

    @Inject
    private BufferPool bufferPool;

    @Inject
    TrafficStat trafficStat;

    /**
     * Reports, without consuming bytes, whether the buffer holds one complete unit for the current
     * state: 6 bytes for the address (a 4-byte ip int plus a 2-byte port), a full handshake, or a
     * length prefix plus its body.
     */
    public boolean decodable(ChannelHandlerContext ctx, ByteBuf in) {
        switch (state) {
            case WAITFOR_REMOTE_ADDR:
                if (in.readableBytes() >= 6) {
                    return true;
                }
                return false;

            case WAITFOR_HANDSHAKE:
                return handshakeDecodable(in);

            case HANDSHAKED:
                return peerMessageDecodable(in);

            default:
                throw new RuntimeException("Illegal decoder state");
        }
    }

    private boolean handshakeDecodable(ByteBuf in) {
        // If there is a message fully received in the buffer start
        // parsing it, otherwise wait for it
        if (in.readableBytes() > 1) {
            // Mark/reset peeks at the unsigned pstrlen byte so decodeHandShakeMessage can read it
            // again; the check above waits until at least two bytes are buffered.
            in.markReaderIndex();
            int length = in.readByte() & 0xFF;
            in.resetReaderIndex();
            // Length byte (1) + reserved (8) + info hash (20) + peer id (20). With pstrlen 19 the threshold is 68.
            length += 49; // 49 = length byte plus other fields in message
            int buffLentgh = in.readableBytes();

            if (buffLentgh >= length) {
                return true; // message is fully received, parse it
            }
        }

        return false;
    }

    private boolean peerMessageDecodable(ByteBuf in) {
        if (in.readableBytes() >= 4) {
            in.markReaderIndex();
            // The prefix is a big-endian 4-byte count of the bytes after it; e.g. a HAVE message
            // has length 5, so 9 buffered bytes are needed.
            int length = in.readInt();
            in.resetReaderIndex();

            // An out-of-range length throws here, before decodePeerMessage runs, so a bad prefix
            // fails even while its body is still missing.
            if (length < 0 || length > MESSAGE_LENGTH_LIMIT) {
                throw new RuntimeException("Inavlid message length: " + length);
            }

            int buffLentgh = in.readableBytes();
            if (buffLentgh >= (length + 4)) {
                return true; // message is fully received, parse it
            }
        }

        return false;
    }

    private void decodeRemoteAddr(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        // Consumes exactly the 6 bytes checked in decodable; the port is kept as a raw signed
        // short.
        int ip = in.readInt();
        short port = in.readShort();
        state = TorrentDecoderState.WAITFOR_HANDSHAKE;
        out.add(new AddressMessage(ip, port));
    }

    private void decodeHandShakeMessage(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws UnsupportedEncodingException,
            HandshakeException {
        // Parse protocol name (pstr), pstrlen = 19 in BT version 1.0
        int protocolNameLength = in.readByte() & 0xFF;
        byte[] protocolName = new byte[protocolNameLength];
        in.readBytes(protocolName);

        // pstr is decoded as ISO-8859-1 so each byte maps to one char; any other identifier throws
        // HandshakeException after pstr has already been read.
        if (!"BitTorrent protocol".equals(new String(protocolName, "ISO-8859-1"))) {
            throw new HandshakeException("Invalid protocol identifier! " + new String(protocolName, "ISO-8859-1"));
        }

        // Parse reserved bytes
        byte[] reserved = new byte[8];
        in.readBytes(reserved);

        // Parse infoHash
        byte[] infoHash = new byte[20];
        in.readBytes(infoHash);

        // Parse peerId
        byte[] peerId = new byte[20];
        in.readBytes(peerId);

        Handshake hs = new Handshake(infoHash, peerId);
        hs.setReserved(reserved);
        // State switches before the handshake is emitted, so any bytes left in the buffer are
        // parsed as length-prefixed peer messages.
        state = TorrentDecoderState.HANDSHAKED;
        out.add(hs);
        // The logged size excludes the pstrlen byte (67 for pstrlen 19), while the downloaded
        // counter below includes it (68).
        logMessage(ctx, hs, 48 + protocolNameLength, false);
        if (log.isDebugEnabled())
            log.debug("Successfull handshake with {} for {}", ctx.channel().remoteAddress(), Torrent.byteArrayToHexString(infoHash));

        trafficStat.getDownloaded().addAndGet(48 + 1 + protocolNameLength);
        trafficStat.getCommandReceived().incrementAndGet();
    }

    private void decodePeerMessage(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws ServerException,
            MessageParseException {
        // Next receive bytes contain length of message excluding length
        // field itself
        int length = in.readInt();

        // Re-checks the prefix already validated in peerMessageDecodable, this time failing with a
        // ServerException that names the remote address.
        if (length < 0 || length > MESSAGE_LENGTH_LIMIT) {
            throw new ServerException("Invalid packet rceived, length=" + length + ", from " + ctx.channel().remoteAddress());
        }

        PeerMessage message;
        boolean traceLevel = false;

        if (length == 0) {
            // This is keep alive message - nothing more to do
            message = new KeepAliveMessage();
        } else {
            // We have a regular message (not keep alive) - type
            // is always first byte
            TorrentMessageType type = TorrentMessageType.get((char) in.readByte());
            if (type == null) {
                throw new MessageParseException("Unknown message ID!");
            }

            switch (type) {
                case CHOKE:
                    message = new ChokeMessage();
                    break;
                case UNCHOKE:
                    message = new UnchokeMessage();
                    break;
                case INTERESTED:
                    message = new InterestedMessage();
                    break;
                case NOT_INTERESTED:
                    message = new NotInterestedMessage();
                    break;
                case HAVE:
                    // 5 = id byte plus the 4-byte piece index.
                    requireLength(length, 5, type);
                    int ix = in.readInt();
                    message = new HaveMessage(ix);
                    traceLevel = true;
                    break;
                case BITFIELD:
                    // The payload is length - 1 bytes, read most significant bit first: bit 7 of
                    // the first byte is piece 0, so a first byte of 0xA0 sets pieces 0 and 2. A
                    // length of 1 yields an empty set.
                    BitSet bitfield = new BitSet((length - 1) * 8);
                    int index = 0;
                    for (int i = 0; i < length - 1; i++) {
                        int b = in.readByte() & 0xFF;
                        int mask = 0x80;
                        for (int j = 0; j < 8; j++) {
                            if ((b & mask) > 0)
                                bitfield.set(index);
                            mask >>= 1;
                            index++;
                        }
                    }
                    message = new BitfieldMessage(bitfield);
                    break;
                case REQUEST:
                    // 13 = id byte plus piece index, begin offset and block length, 4 bytes each.
                    requireLength(length, 13, type);
                    int piece = in.readInt();
                    int offset = in.readInt();
                    int blockLength = in.readInt();
                    message = new RequestMessage(piece, offset, blockLength);
                    traceLevel = true;
                    break;
                case PIECE:
                    // 9 = id byte plus piece index and offset; the rest, length - 9 bytes, is the
                    // block, e.g. 16393 for a 16384-byte block.
                    requireLength(length, 9, type);
                    int piece1 = in.readInt();
                    int offset1 = in.readInt();

                    // Block bytes are copied from Netty's buffer into a pooled array that travels
                    // with the PieceMessage, so they outlive the input buffer; the copy fills
                    // buffer.capacity() bytes.
                    BufferPool.PooledBuffer buffer = bufferPool.allocateArray(length - 9);

                    byte[] block = buffer.getByteArray();
                    in.readBytes(block, 0, buffer.capacity());
                    PieceMessage pieceMessage = new PieceMessage(piece1, offset1, buffer);
                    pieceMessage.setBuffer(buffer);
                    message = pieceMessage;
                    traceLevel = true;
                    break;
                case CANCEL:
                    requireLength(length, 13, type);
                    int piece2 = in.readInt();
                    int offset2 = in.readInt();
                    int blockLength2 = in.readInt();
                    message = new CancelMessage(piece2, offset2, blockLength2);
                    break;
                case EXTENDED:
                    // 2 = id byte plus the extended message id; the remaining length - 2 bytes are
                    // copied into a pooled payload buffer.
                    requireLength(length, 2, type);
                    ExtendedMessage extendedMessage = new ExtendedMessage(in.readByte() & 0xFF);
                    BufferPool.PooledBuffer payload = bufferPool.allocateArray(length - 2);
                    in.readBytes(payload.getByteArray(), 0, payload.capacity());
                    extendedMessage.setPayload(payload);
                    message = extendedMessage;
                    break;
                default:
                    throw new IllegalStateException("Message type " + type + " should have been properly defined by now.");
            }
        }

        out.add(message);
        // The downloaded counter adds length without the 4-byte prefix; keep-alives add 0 but
        // still count as a command.
        trafficStat.getDownloaded().addAndGet(length);
        trafficStat.getCommandReceived().incrementAndGet();
        // HAVE, REQUEST and PIECE set traceLevel, so these messages log only at trace level; all
        // others log at info.
        logMessage(ctx, message, length, traceLevel);

    }

    /**
     * Rejects a length prefix too short for the fixed fields of its type, so the reads that follow
     * stay inside the announced message.
     */
    private static void requireLength(int length, int minimum, TorrentMessageType type) throws MessageParseException {
        if (length < minimum) {
            throw new MessageParseException("Invalid length " + length + " for " + type + " message");
        }
    }

    /**
     * With traceLevel set, the message is logged only when trace is enabled; otherwise it always
     * goes to info.
     */
    protected final void logMessage(ChannelHandlerContext ctx, Object message, int length, boolean traceLevel) {
        if (traceLevel) {
            if (log.isTraceEnabled())
                log.trace("TORRENT_RECEIVED  size {} FROM {} TO {} TorrentData: {}",
                        new Object[] {length, ctx.channel().remoteAddress(), ctx.channel().localAddress(), message});
        } else
            log.info("TORRENT_RECEIVED  size {} FROM {} TO {} TorrentData: {}",
                    new Object[] {length, ctx.channel().remoteAddress(), ctx.channel().localAddress(), message});
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // Returning without reading leaves the bytes in Netty's cumulation buffer, and decode is
        // called again when more data arrives.
        if (!decodable(ctx, in)) return;

        // decodable and this switch read the same state, so each call decodes at most one unit for
        // the state found on entry.
        switch (state) {
            case WAITFOR_REMOTE_ADDR:
                decodeRemoteAddr(ctx, in, out);
                break;
            case WAITFOR_HANDSHAKE:
                decodeHandShakeMessage(ctx, in, out);
                break;
            case HANDSHAKED:
                decodePeerMessage(ctx, in, out);
                break;
            default:
                throw new RuntimeException("Illegal decoder state");
        }
    }

}
