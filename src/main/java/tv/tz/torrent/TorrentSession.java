/*
 * Wraps a Netty channel as a session and stores itself on that channel under an attribute, so any
 * handler holding only the channel can get it back with getTorrentSession. After a handshake,
 * initPeer builds the Peer from the remote address and the handshake fields. getSharingPeer later
 * requires that peer to exist and to be a SharingPeer.
 */
package tv.tz.torrent;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import tv.tz.catalog.server.AbstractSession;
import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.Torrent;
import tv.tz.torrent.model.Handshake;
import tv.tz.torrent.protocol.HandshakeException;

public class TorrentSession extends AbstractSession<Channel> {
	/**
	 * Attribute under which each session is stored on its channel; the constructor sets it and
	 * getTorrentSession reads it.
	 */
	public static final AttributeKey<TorrentSession> SESSION_ATTR_PEER = AttributeKey.valueOf("SESSION_ATTR_PEER");
	
	protected Peer peer;
	
	public TorrentSession(Channel s) {
		connection = s;
		// Registering at construction lets handlers find the session from the channel alone.
		connection.attr(SESSION_ATTR_PEER).set(this);
	}
	
	public static TorrentSession getTorrentSession(Channel c) throws HandshakeException {
		// Returns null when no session was constructed for this channel.
		TorrentSession session = c.attr(SESSION_ATTR_PEER).get();
		return session;
	}
	
	@Override
	public boolean isConnected() {
		if (connection == null || !connection.isActive()) return false;
		return true;
	}

	@Override
	public void close() {
		// The session stays bound to the channel, so channelInactive finds it and the peer is
		// cleaned up.
		connection.close(); 
		destroy();
	}
	
	public Peer getPeer() {
		return peer;
	}

	public void setPeer(Peer peer) {
		this.peer = peer;
	}

	@Override
	public String toString() {
		return super.toString() + " " + connection.remoteAddress().toString();
	}
	
	public Peer initPeer(Handshake hs) {
		// A handshake without a peer id gives a Peer whose id is null rather than an empty buffer.
		ByteBuffer peerId = hs.getPeerId() != null ? ByteBuffer.wrap(hs.getPeerId()) : null;
		peer = new Peer((InetSocketAddress)connection.remoteAddress(), this, peerId);
        // The binary info hash is stored in its hex string form.
        peer.setInfoHash(Torrent.byteArrayToHexString(hs.getInfoHash()));
        peer.setHaveExtensionSupport(hs.isHaveExtensionSupport());
        return peer;
	}
	
	public SharingPeer getSharingPeer() throws HandshakeException {
		// Both checks throw HandshakeException, so callers handle a missing or non-sharing peer
		// like a failed handshake.
		if (peer == null) throw new HandshakeException("TorrentSession without peer !");
		if (!(peer instanceof SharingPeer)) throw new HandshakeException("TorrentSession peer is not Sharing peer !");
		return (SharingPeer) peer;
	}
}
