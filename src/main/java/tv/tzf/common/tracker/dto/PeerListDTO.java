/*
 * Extends the tracker payload with an array of peers.
 */
package tv.tzf.common.tracker.dto;

import java.util.List;

public class PeerListDTO extends TrackerDTO {

	private static final long serialVersionUID = 3719072096139711341L;

	private PeerDTO[] peers;

	public PeerListDTO() {
		super();
	}

	public PeerDTO[] getPeers() {
		return peers;
	}

	public PeerListDTO(PeerDTO[] peers) {
		super();
		this.peers = peers;
	}

	public PeerListDTO(List<PeerDTO> peers) {
		super();
		// The array is sized to the list, so toArray fills it in place.
		this.peers = new PeerDTO[peers.size()];
		peers.toArray(this.peers);
	}

	public void setPeers(PeerDTO[] peers) {
		this.peers = peers;
	}

}
