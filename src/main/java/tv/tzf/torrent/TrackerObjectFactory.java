/*
 * Converts between the torrent layer's Peer objects and the PeerListDTO carried in tracker
 * messages, in both directions. Peer order is kept, and a null peer id passes through as null.
 */
package tv.tzf.torrent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.torrent.common.Peer;
import tv.tzf.common.tracker.dto.PeerDTO;
import tv.tzf.common.tracker.dto.PeerListDTO;

@Named
@Singleton
public class TrackerObjectFactory {

	public PeerListDTO createDTO(List<Peer> list) {
		PeerDTO[] peers = new PeerDTO[list.size()];
		int i = 0;
		for (Peer peer : list) {
			byte[] peerId = peer.getPeerId() == null ? null : peer.getPeerId().array();
			// The port is cast to a short, so ports above 32767 turn negative. For example, 51413
			// is stored as -14123, and createModel masks it back to 51413.
			peers[i++] = new PeerDTO(peerId,
					peer.getAddress(), (short) peer.getPort());
		}
		return new PeerListDTO(peers);
	}

	public List<Peer> createModel(PeerListDTO list) {
		PeerDTO[] peerDTOs = list.getPeers();
		List<Peer> peerList = new ArrayList<Peer>(peerDTOs.length);
		for (PeerDTO peerDTO : peerDTOs) {
			// the port travels as a signed short; read it back as unsigned
			int port = peerDTO.getPort() & 0xffff;
			ByteBuffer peerId = peerDTO.getPeerId() == null ? null : ByteBuffer
					.wrap(peerDTO.getPeerId());
			Peer peer = new Peer(peerDTO.getIp(), port, peerId);
			peerList.add(peer);
		}
		return peerList;
	}

}
