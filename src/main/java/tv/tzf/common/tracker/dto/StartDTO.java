/*
 * A tracker start announce: the info hash is fixed at construction through TrackerDTO, and the
 * peer's address, port, id and bytes left are set afterwards.
 */
package tv.tzf.common.tracker.dto;

import java.net.InetAddress;

/**
 * Announces the start of a torrent to the tracker.
 */
public class StartDTO extends TrackerDTO {

	private static final long serialVersionUID = 1L;

	private InetAddress ip;
	private short port;
	private byte[] peerId;
	private long left;

	/**
	 * Only the info hash is set here; ip and peerId stay null and port and left stay 0 until their
	 * setters run.
	 */
	public StartDTO(String infoHash) {
		super(infoHash);
	}

	public InetAddress getIp() {
		return ip;
	}

	public void setIp(InetAddress ip) {
		this.ip = ip;
	}

	public short getPort() {
		return port;
	}

	/**
	 * Same signed-short port as PeerDTO, so values above 32767 arrive negative.
	 */
	public void setPort(short port) {
		this.port = port;
	}

	public byte[] getPeerId() {
		return peerId;
	}

	public void setPeerId(byte[] peerId) {
		this.peerId = peerId;
	}

	public long getLeft() {
		return left;
	}

	public void setLeft(long left) {
		this.left = left;
	}
}
