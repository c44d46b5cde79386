/*
 * Identifies a remote peer by address and port, with an optional peer id kept as a buffer,
 * upper-case hex and a Latin-1 string. The "ip:port" host id and the hex id are computed once in
 * the constructor, and looksLike compares peers by them; the infohash, set after construction,
 * makes the connection id distinct per torrent.
 */
package tv.tz.torrent.common;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import tv.tz.torrent.TorrentSession;

/**
 * A peer of a torrent: its address, its peer id when known, and the session to it when
 * connected.
 */
public class Peer {

	private final InetAddress address;
	private final int port;
	private final ByteBuffer peerId;
	private final String hexPeerId;
	private final String hostId;
	/**
	 * Null until setInfoHash is called, and until then getConnectionIdentifier starts with
	 * "null/".
	 */
	private String infoHash;
	private boolean haveExtensionSupport;
	/**
	 * Returned as is, so callers add to it directly.
	 */
	private final List<String> akaList = new ArrayList<String>();

	protected TorrentSession session;

	public Peer(InetAddress address, int port, ByteBuffer peerId) {
		this.address = address;
		this.port = port;
		this.peerId = peerId;
		this.hexPeerId = peerId == null ? null : Torrent.byteArrayToHexString(toArray(peerId));
		this.hostId = address.getHostAddress() + ":" + port;
	}

	public Peer(InetSocketAddress address, TorrentSession session, ByteBuffer peerId) {
		this(address.getAddress(), address.getPort(), peerId);
		this.session = session;
	}

	/**
	 * Copies from index 0 to the limit through a duplicate, so the buffer's position is neither
	 * used nor moved; a 20-byte id gives 20 bytes even after it was read.
	 */
	private static byte[] toArray(ByteBuffer buffer) {
		ByteBuffer copy = buffer.duplicate();
		copy.rewind();
		byte[] bytes = new byte[copy.remaining()];
		copy.get(bytes);
		return bytes;
	}

	public TorrentSession getSession() {
		return session;
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public ByteBuffer getPeerId() {
		return peerId;
	}

	public boolean hasPeerId() {
		return peerId != null;
	}

	public String getHexPeerId() {
		return hexPeerId;
	}

	public String getStringPeerId() {
		if (peerId == null) {
			return null;
		}
		try {
			// ISO-8859-1 maps each byte to one char, so a 20-byte id gives a 20-character string.
			return new String(toArray(peerId), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** "ip:port" */
	public String getHostIdentifier() {
		return hostId;
	}

	/** The infohash and "ip:port", so one host in two torrents has two connections. */
	public String getConnectionIdentifier() {
		return infoHash + "/" + hostId;
	}

	public String getInfoHash() {
		return infoHash;
	}

	public void setInfoHash(String infoHash) {
		this.infoHash = infoHash;
	}

	public boolean isHaveExtensionSupport() {
		return haveExtensionSupport;
	}

	public void setHaveExtensionSupport(boolean haveExtensionSupport) {
		this.haveExtensionSupport = haveExtensionSupport;
	}

	/** Other "ip:port" identifiers this peer was also reached at. */
	public List<String> getAkaList() {
		return akaList;
	}

	/**
	 * Same host and port, and the same peer id when both peer ids are known.
	 */
	public boolean looksLike(Peer other) {
		if (other == null) {
			return false;
		}
		return hostId.equals(other.hostId) && (!hasPeerId() || !other.hasPeerId() || hexPeerId.equals(other.hexPeerId));
	}

	/** Drops the session reference. */
	public void clean() {
		this.session = null;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("peer://").append(hostId).append("/");
		// At most 12 hex digits, the first 6 bytes of the id.
		s.append(hasPeerId() ? hexPeerId.substring(0, Math.min(12, hexPeerId.length())) : "?");
		return s.toString();
	}
}
