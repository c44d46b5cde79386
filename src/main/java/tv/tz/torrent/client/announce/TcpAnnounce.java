/*
 * Announces a torrent to a tracker over TCP. Each send method fills a DTO from the peer and the
 * torrent's info, has the command factory turn it into a Message, and passes it to the subclass's
 * sendMessage. The announce is registered with the tracker controller under its hex info hash
 * while it runs.
 */
package tv.tz.torrent.client.announce;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.server.message.Message;
import tv.tz.torrent.client.ITorrentInfo;
import tv.tzf.common.tracker.TrackerCommandFactory;
import tv.tzf.common.tracker.dto.StartDTO;
import tv.tzf.common.tracker.dto.UpdateDTO;

public abstract class  TcpAnnounce extends AbstractAnnounce {

    protected static final Logger log = LoggerFactory.getLogger(TcpAnnounce.class);

    @Inject
    private TrackerCommandFactory commandFactory;

    @Inject
    private ITrackerController trackerController;

    @Override
    public void start() {
        // Registration happens before the base start runs, so the controller can already find this
        // announce by hash while that start executes.
        trackerController.registerTcpAnnounce(torrentConterner.getHexInfoHash(), this);
        super.start();
    }

    @Override
    public void stop(boolean hard) {
        super.stop(hard);
        // The entry is removed only after the base stop has finished.
        trackerController.unregisterTcpAnnounce(torrentConterner.getHexInfoHash());
    }

    /**
     * Every send method funnels through here; subclasses decide how the message reaches the
     * tracker.
     */
    protected abstract void sendMessage(Message message);

    @Override
    protected void sendStart() throws AnnounceException {
        ITorrentInfo torrentInfo = torrentConterner.getTorrentInfo();
        StartDTO startDTO = new StartDTO(torrentInfo.getHexInfoHash());
        startDTO.setIp(peer.getAddress());
        // The narrowing cast keeps the port's 16 bits but makes high ports negative, e.g. 51413
        // becomes -14123.
        startDTO.setPort((short) peer.getPort());
        startDTO.setPeerId(peer.getPeerId().array());
        // A complete torrent reports zero left, whatever getLeft returns.
        startDTO.setLeft(torrentInfo.isComplete() ? 0 : torrentInfo.getLeft());
        Message message = commandFactory.createStartMessage(startDTO);
        sendMessage(message);
    }

    @Override
    protected void sendUpdate() throws AnnounceException {
        UpdateDTO updateDTO = new UpdateDTO();
        ITorrentInfo torrentInfo = torrentConterner.getTorrentInfo();
        updateDTO.setIp(peer.getAddress());
        updateDTO.setPort((short) peer.getPort());
        updateDTO.setPeerId(peer.getPeerId().array());
        updateDTO.setInfoHash(torrentInfo.getHexInfoHash());
        updateDTO.setLeft(torrentInfo.isComplete() ? 0 : torrentInfo.getLeft());
        updateDTO.setDownloaded(torrentInfo.getDownloaded());
        updateDTO.setUploaded(torrentInfo.getUploaded());

        Message message = commandFactory.createUpdateMessage(updateDTO);
        sendMessage(message);


    }

    @Override
    protected void sendStop() throws AnnounceException {
        // The stop message carries only the info hash, with no peer data or counters.
        Message message = commandFactory.createStopMessage(torrentConterner.getTorrentInfo().getHexInfoHash());
        sendMessage(message);
    }

    @Override
    public void sendCompleted() throws AnnounceException {
        Message message = commandFactory.createCompleteMessage(torrentConterner.getTorrentInfo().getHexInfoHash());
        sendMessage(message);
    }
}
