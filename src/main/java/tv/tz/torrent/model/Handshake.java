/*
 * Holds the fields of a peer handshake and reads or sets the extension bit in the reserved bytes.
 */
package tv.tz.torrent.model;

import tv.tz.torrent.protocol.TorrentProtocolMessage;

/**
 * The BitTorrent handshake: 8 reserved bytes, the 20-byte infohash and the 20-byte peer id.
 */
public class Handshake implements TorrentProtocolMessage {

	/** BEP 10 extension protocol bit: reserved byte 5, 0x10. */
	private static final int EXTENSION_BYTE = 5;
	private static final int EXTENSION_BIT = 0x10;

	private final byte[] infoHash;
	private final byte[] peerId;
	/**
	 * Starts all zero, so the extension bit is off until set.
	 */
	private byte[] reserved = new byte[8];

	public Handshake(byte[] infoHash, byte[] peerId) {
		this.infoHash = infoHash;
		this.peerId = peerId;
	}

	public byte[] getInfoHash() {
		return infoHash;
	}

	public byte[] getPeerId() {
		return peerId;
	}

	public byte[] getReserved() {
		return reserved;
	}

	public void setReserved(byte[] reserved) {
		// The array replaces the default one and needs at least 6 bytes, since the extension bit
		// is read at index 5.
		this.reserved = reserved;
	}

	public boolean isHaveExtensionSupport() {
		return (reserved[EXTENSION_BYTE] & EXTENSION_BIT) != 0;
	}

	public void setHaveExtensionSupport(boolean haveExtensionSupport) {
		if (haveExtensionSupport) {
			// Only that one bit changes: a reserved byte of 0x01 becomes 0x11 when set and 0x01
			// again when cleared.
			reserved[EXTENSION_BYTE] |= EXTENSION_BIT;
		} else {
			reserved[EXTENSION_BYTE] &= ~EXTENSION_BIT;
		}
	}

	@Override
	public String getName() {
		return "Handshake";
	}

	@Override
	public String toString() {
		return getName();
	}
}
