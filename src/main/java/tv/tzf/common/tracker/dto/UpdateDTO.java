/*
 * The periodic tracker announce, carrying the peer's address, port and id together with the
 * running totals left, downloaded and uploaded. Every field is a plain setter, and numbers start
 * at 0.
 */
package tv.tzf.common.tracker.dto;

import java.net.InetAddress;

/**
 * The periodic announce of a torrent to the tracker, with the transfer totals.
 */
public class UpdateDTO extends TrackerDTO {

	private static final long serialVersionUID = 1L;

	private InetAddress ip;
	private short port;
	private byte[] peerId;
	/**
	 * Like downloaded and uploaded, a long, so large byte counts fit without overflow.
	 */
	private long left;
	private long downloaded;
	private long uploaded;

	/**
	 * Unlike StartDTO, no info hash is passed to TrackerDTO here.
	 */
	public UpdateDTO() {
		super();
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

	public long getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}

	public long getUploaded() {
		return uploaded;
	}

	public void setUploaded(long uploaded) {
		this.uploaded = uploaded;
	}
}
