/*
 * Serializable base payload for tracker messages. It holds only the torrent's info hash, and
 * PeerListDTO adds peers to it.
 */
package tv.tzf.common.tracker.dto;

import java.io.Serializable;

public class TrackerDTO implements Serializable {
	private static final long serialVersionUID = -3882700962638902547L;

	String infoHash;

	public TrackerDTO() {
		super();
	}

	public TrackerDTO(String infoHash) {
		super();
		this.infoHash = infoHash;
	}

	public String getInfoHash() {
		return infoHash;
	}

	public void setInfoHash(String infoHash) {
		this.infoHash = infoHash;
	}
}
