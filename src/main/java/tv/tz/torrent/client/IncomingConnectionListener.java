package tv.tz.torrent.client;

import java.util.EventListener;

import tv.tz.torrent.common.Peer;

/**
 * Incoming peer connections listener interface.
 *
 * <p>
 * Classes implementing this interface expose a callback to
 * be notified of incoming peer connections.
 * </p>
 *
 */
public interface IncomingConnectionListener extends EventListener
{
	/**
	 * Called when a new incoming peer connection is available.
	 *
	 * @param p The connected peer.
	 */
	public void handleNewPeerConnection(Peer p);
	
	public boolean isReady();
}
