/*
 * Tracker client for one shared torrent that forwards its lifecycle events to a
 * TorrentActivityListener. The listener also supplies the executor passed to the superclass. State
 * updates are queued on that executor, while piece, block, completion and traffic events call the
 * listener directly on the calling thread.
 */
package tv.tz.client.torrent;

import java.io.IOException;
import java.net.UnknownHostException;

import tv.tz.torrent.AbstractTrackerClient;
import tv.tz.torrent.ConnectionHandler;
import tv.tz.torrent.client.Piece;
import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.common.protocol.SharedTorrent;

public class TrackerClient extends AbstractTrackerClient {
    private final TorrentActivityListener torrentClient;

    public TrackerClient(ConnectionHandler connectionHandler, SharedTorrent torrent, TorrentActivityListener torrentClient) throws UnknownHostException, IOException {
        super(connectionHandler, torrent, torrentClient.getExecutor());

        this.torrentClient = torrentClient;
    }

    @Override
    protected void initAnnounce() {
        super.initAnnounce();
        // Replaces the interval chosen by the base setup with 10.
        announce.setInterval(10);
    }

    @Override
    protected void updateActiveTorrentState() {
        // Runs asynchronously so the calling tracker thread does not wait for the listener's state
        // update.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                torrentClient.updateActiveTorrentState(getTorrent().getHexInfoHash());
            }
        });
    }
    @Override
    public void handlePieceCompleted(SharingPeer peer, Piece piece) throws IOException {
        // Base handling runs first so the piece is recorded before the listener is told its index.
        super.handlePieceCompleted(peer, piece);
        torrentClient.pieceComplited(getTorrent(), piece.getIndex());
    }

    @Override
    protected void torrentComplited() {
        // Queues a state refresh before reporting completion; the refresh runs later on the
        // executor, so it may finish after torrentDownloadComplited returns.
        updateActiveTorrentState();
        torrentClient.torrentDownloadComplited(getTorrent().getHexInfoHash());
    }


    @Override
    protected void torrentTrafficStateChanged(long downloaded, long uploaded) {
        torrentClient.updateTrafficAmount(getTorrent().getHexInfoHash(), downloaded, uploaded, getTorrent().isSeeder());
    }

    @Override
    public String getHexInfoHash() {
        return getTorrent().getHexInfoHash();
    }

    @Override
    public byte[] getInfoHash() {
        return getTorrent().getInfoHash();
    }

    /**
     * Losing the last peer triggers no callback to the listener.
     */
    @Override
    public void handleLastPeerDisconnected(SharingPeer peer) {

    }

    @Override
    public void handleBlockCompleted(SharingPeer peer) {
        torrentClient.blockComplited(getTorrent());
    }
}
