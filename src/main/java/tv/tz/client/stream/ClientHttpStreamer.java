/*
 * Serves torrent content over HTTP on a fixed port by turning each request URL into a streamer. A
 * "/stream<id>" URL looks up a task that createStreamTask registered earlier and returned as a
 * link. A "/upnp<uid>" URL builds a fresh task on demand from the share and file ids encoded in
 * the uid. createTorrentStreamer then picks a disk-only ClientFileStreamer for finished downloads,
 * or a ClientTorrentStreamer that waits for each range to be downloaded. Both kinds of task come
 * from prototype beans, so every request or call gets its own instance.
 */
package tv.tz.client.stream;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.eclipse.jetty.server.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.model.stream.AbstractHttpStreamer;
import tv.tz.catalog.model.stream.TorrentStreamer;
import tv.tz.client.ClientException;
import tv.tz.client.ClientInfo;
import tv.tz.client.ClientTorrentFactoryWrapper;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.upnp.IdUpnp;
import tv.tz.torrent.common.ITorrent;
import tv.tz.util.AplicationContextHolder;

@Named
@Singleton
public class ClientHttpStreamer extends AbstractHttpStreamer {

    /**
     * No slash follows the prefix, so task id 7 is served at "/stream7".
     */
    private static final String URL_PREFFIX = "/stream";
    public static final String URL_PREFFIX_UPnP = "/upnp";
    private static final Logger log = LoggerFactory.getLogger(ClientHttpStreamer.class);
    /**
     * The same port is used in the URLs handed out by getUrlByTask and in getStreamingAddress, so
     * the links point at the listening server.
     */
    private static final int STREAM_SERVER_PORT = 8081;
    private AtomicLong taskIdGenerator = new AtomicLong();
    /**
     * Only tasks made by the public createStreamTask are put here. UPnP tasks are built per
     * request and never stored.
     */
    private Map<Long, ClientStreamTask> taskMap = new HashMap<>();

    @Inject
    TorrentClient torrentClient;

    @Inject
    private ClientMemoryStorage memoryStorage;
    @Inject
    private DownloadsModel downloadsModel;
    @Inject
    private ClientInfo clientInfo;
    @Inject
    private ClientTorrentFactoryWrapper torrentFactoryWrapper;

    public String createStreamTask(DownloadInfo downloadInfo, String fileName) throws ClientException {
        if (!ready) {
            throw new ClientException("Stream Server not started");
        }
        ClientStreamTask streamTask = AplicationContextHolder.getBean(ClientStreamTask.class);
        streamTask.init(taskIdGenerator.incrementAndGet(), downloadInfo, fileName);
        taskMap.put(streamTask.getId(), streamTask);
        String urlByTask = getUrlByTask(streamTask);
        log.info("Started streaming on {} ", urlByTask);
        return urlByTask;
    }

    /**
     * Decodes the uid with IdUpnp into a content (share) id and a 1-based file id, then loads the
     * share's torrent to find the file name. Any failure, including a server that is not ready, is
     * logged and turns into a null return.
     */
    private ClientStreamTask createStreamTask(String uid) {
        ClientStreamTask streamTask = null;
        try {
            if (!ready) {
                throw new ClientException("Stream Server not started");
            }
            streamTask = AplicationContextHolder.getBean(ClientStreamTask.class);
            IdUpnp uiduPnP = new IdUpnp(uid);
            Integer fileId = uiduPnP.getFileId();
            Long contentId = uiduPnP.getContentId();
            DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(contentId);
            byte[] torrentFile = memoryStorage.getTorrentByShareId(contentId);

            ITorrent torrent = torrentFactoryWrapper.load(torrentFile, false, downloadInfo.getShareId());
            List<String> filenames = torrent.getFilenames();
            String fileName = null;
            // fileId is 1-based; without it the first file is taken
            int i = 1;
            // Example: fileId 3 with files [a, b, c, d] gives i = 1, 2, 3 and stops at c. A fileId
            // of 0 or 1 gives a. A fileId past the end leaves the last name, and an empty list
            // leaves fileName null.
            for (String name : filenames) {
                fileName = name;
                if (i++ >= (fileId == null ? 1 : fileId))
                    break;
            }

            streamTask.init(taskIdGenerator.incrementAndGet(), downloadInfo, fileName);

            return streamTask;
        } catch (Exception e) {
            log.info("Exception crating StreamTask for UPnp streaming", e);
        }
        return null;
    }

    private String getUrlByTask(ClientStreamTask streamTask) {
        return new StringBuilder("http://").append(clientInfo.getIpAddress()).append(":").append(STREAM_SERVER_PORT).append(URL_PREFFIX).append(streamTask.getId()).toString();
    }

    /**
     * Takes everything after the first "/stream" as the id. Both a non-numeric remainder and an
     * unknown id give null.
     */
    private ClientStreamTask getTaskByUrl(String url) {
        int indexOf = url.indexOf(URL_PREFFIX);
        String idStr = url.substring(indexOf + URL_PREFFIX.length());
        try {
            Long id = new Long(idStr);
            return taskMap.get(id);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns the text after "/upnp", or null when the URL does not contain it.
     * createTorrentStreamer tries this first, so UPnP parsing wins over task lookup.
     */
    private String isUPnPUrl(String url) {
        int indexOf = url.indexOf(URL_PREFFIX_UPnP);
        if (indexOf == -1)
            return null;
        String idStr = url.substring(indexOf + URL_PREFFIX_UPnP.length());
        return idStr;
    }

    /**
     * Returns null when no task matches or when building the streamer throws. That includes a file
     * name rejected by checkRelativeName or a file that cannot be opened, and such exceptions are
     * only logged at debug level.
     */
    @Override
    protected TorrentStreamer createTorrentStreamer(String url, String sessionId) {
        ClientStreamTask task = null;
        String uid = isUPnPUrl(url);
        if (uid != null) {
            task = createStreamTask(uid);
            if (task == null) {
                log.warn("No streaming task created by url {}", url);
            }
        } else {
            task = getTaskByUrl(url);
            if (task == null) {
                log.warn("No streaming task found by url {}", url);
            }
        }
        if (task == null) {
            return null;
        }
        DownloadInfo downloadInfo = task.getDownloadInfo();
        ClientTorrentStreamer streamer = null;
        try {
            if (downloadInfo.isDownloaded()) {
                streamer = (ClientTorrentStreamer) task.createFileStreamer();
            } else {
                streamer = (ClientTorrentStreamer) task.createStreamer();
            }
        } catch (Exception e) {
            log.debug("Exception streaming content", e);
        }
        return streamer;
    }

    @Override
    protected void removeTorrentStreamer(String sessionId) {
    }

    @Override
    protected InetSocketAddress getStreamingAddress() {
        return new InetSocketAddress(clientInfo.getIpAddress(), STREAM_SERVER_PORT);
    }

    @Override
    protected void checkSessionId(String url, Request request, String sessionId) throws Exception {
    }
}
