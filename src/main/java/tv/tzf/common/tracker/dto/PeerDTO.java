/*
 * An immutable triple passed between tracker parts: fields are set once in the constructor and
 * exposed only through getters.
 */
package tv.tzf.common.tracker.dto;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A peer as the tracker passes it on: peer id, address and port (as a signed short).
 */
public class PeerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The caller's array is stored as is and getPeerId hands back the same array, so later changes
	 * to it show through.
	 */
	private byte[] peerId;
	private InetAddress ip;
	/**
	 * Ports above 32767 read back negative from a short; port & 0xFFFF recovers the unsigned
	 * number.
	 */
	private short port;

	public PeerDTO(byte[] peerId, InetAddress ip, short port) {
		this.peerId = peerId;
		this.ip = ip;
		this.port = port;
	}

	public byte[] getPeerId() {
		return peerId;
	}

	public InetAddress getIp() {
		return ip;
	}

	public short getPort() {
		return port;
	}
}
