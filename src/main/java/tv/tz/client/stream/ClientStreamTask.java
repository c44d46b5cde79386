/*
 * Carries one stream request: an id, the download it belongs to and the name of the file inside
 * it. The task also acts as a factory for the two kinds of streamer, each a fresh prototype bean.
 * Each streamer is given this task so it can find the file on disk and the download's priority
 * config.
 */
package tv.tz.client.stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.model.stream.AbstractStreamTask;
import tv.tz.catalog.model.stream.TorrentStreamer;
import tv.tz.client.model.DownloadInfo;
import tv.tz.torrent.stream.DownloadPriorityConfigContainer;
import tv.tz.util.AplicationContextHolder;

@Named
@Scope("prototype")
public class ClientStreamTask extends AbstractStreamTask {

    private static final Logger log = LoggerFactory.getLogger(ClientStreamTask.class);

    private Long id;
    private DownloadInfo downloadInfo;
    private String fileName;

    @Inject
    private DownloadPriorityConfigContainer downloadPriorityConfigContainer;

    /**
     * Must run before either factory method, since the streamers read the download info and file
     * name from this task while they initialise.
     */
    public void init(Long id, DownloadInfo downloadInfo, String fileName) {
        this.id = id;
        this.downloadInfo = downloadInfo;
        this.fileName = fileName;
    }

    public Long getId() {
        return id;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public TorrentStreamer createStreamer() throws Exception {
        // Each call gets a new streamer bean, and its init registers an event listener and opens
        // the content file. The returned streamer therefore owns an open file until closeStream.
        ClientTorrentStreamer torrentStreamer = AplicationContextHolder.getBean(ClientTorrentStreamer.class);
        torrentStreamer.init(this);
        return torrentStreamer;
    }

    @Override
    public TorrentStreamer createFileStreamer() throws Exception {
        ClientFileStreamer fileStreamer = AplicationContextHolder.getBean(ClientFileStreamer.class);
        fileStreamer.init(this);
        return fileStreamer;
    }
}
