package tv.tz.torrent.client.peer;

import java.util.EventListener;

import tv.tz.torrent.protocol.message.PeerMessage;

/**
 * Listener interface for BitTorrent peer messages.
 *
 * <p>
 * Peer at the protocol level communicate with the exchange of so-called 'peer
 * messages', as defined by the BitTorrent protocol specification. Any peer
 * communicating with another peer will send messages describing what pieces it
 * has, when it starts or stops downloading or seeding, etc.
 * </p>
 *
 */
public interface MessageListener extends EventListener {

	/** Handle a message from a peer. */
	public void handleMessage(PeerMessage msg);

}
