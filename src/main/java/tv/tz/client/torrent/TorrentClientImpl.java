/*
 * Runs the client's torrent sessions. Each download record becomes a shared torrent plus a tracker
 * client, held in two lookup maps (by download id and by hex info hash), and is started,
 * reconfigured or stopped whenever the downloads model changes. Synchronization passes are queued
 * onto one single-thread executor. Engine callbacks (state updates, completed pieces, blocks,
 * ranges, traffic) come back through this object and are turned into download record updates,
 * application events and statistics. Completed-piece bitsets are written to progress storage at
 * once on stop, completion and shutdown, or in a batch flushed ten seconds after a piece
 * completes. It also builds seed torrents from local files and moves or deletes a download's
 * files, skipping paths that resolve outside the download folder.
 */
package tv.tz.client.torrent;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.RawData;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.client.ClientTorrentFactoryWrapper;
import tv.tz.client.Controller;
import tv.tz.client.ShotdownManager;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.ConmpleatedSynchronizationFileStateEvent;
import tv.tz.client.event.ConnectedEvent;
import tv.tz.client.event.DownloadedSizeNotNull;
import tv.tz.client.event.DownloadsModelChanged;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.PieceBlockCompleted;
import tv.tz.client.event.ProgressDialogUpdateEvent;
import tv.tz.client.event.RangeDownloadAddedEvent;
import tv.tz.client.event.RangeDownloadCompleteEvent;
import tv.tz.client.event.StartTorrentClientEvent;
import tv.tz.client.event.TorrentDownloadComplitedEvent;
import tv.tz.client.event.TorrentInitializationCompletedEvent;
import tv.tz.client.event.TorrentStateUpdated;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.FileStateEnum;
import tv.tz.client.model.TorrentState;
import tv.tz.client.torrent.statistic.TorrentStatisticService;
import tv.tz.torrent.AbstractTorrentClient;
import tv.tz.torrent.AbstractTorrentClientService;
import tv.tz.torrent.LeachConnectionHandler;
import tv.tz.torrent.client.DataFileErrorException;
import tv.tz.torrent.client.SharedTorrentImpl;
import tv.tz.torrent.client.TorrentPriorityDownloadConfig;
import tv.tz.torrent.client.TorrentStat;
import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent.TorrentFile;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.torrent.common.TorrentStateChangedListener;
import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.torrent.stream.DownloadPriorityConfig;
import tv.tz.torrent.stream.DownloadPriorityConfigContainer;
import tv.tz.torrent.stream.DownloadRange;
import tv.tz.util.Utils;

/**
 * Besides the client interface, the object is handed to each shared torrent as its priority
 * download config and to each new tracker client, so the engine callbacks further down all arrive
 * here.
 */
@Named
@Singleton
public class TorrentClientImpl extends AbstractTorrentClientService implements TorrentClient, TorrentPriorityDownloadConfig, TorrentActivityListener {

    private static final Logger log = LoggerFactory.getLogger(TorrentClientImpl.class);

    @Inject
    private EventDispatcher eventDispatcher;

    @Inject
    private ClientConnectionHandler connectionHandler;

    @Inject
    private TorrentFactory torrentFactory;

    @Inject
    private TorrentStatisticService torrentStatisticService;

    @Inject
    private DownloadPriorityConfigContainer downloadPriorityConfigContainer;

    @Inject
    private TorrentProgressStorage torrentProgressStorage;

    /**
     * Index of session models by hex info hash. It can hold models that have no tracker client:
     * seed-only entries added by resumeUploading and createTorrentForAnounse are registered here
     * but never in the id map, so lookups through it must allow for a null tracker client.
     */
    private Map<String, TorrentClientModel> activeTorrentsByInfohash = new HashMap<String, TorrentClientModel>();

    /**
     * Index of session models by download id. Only createTorentClientModel adds to it and only
     * stopTorrentDownload removes from it, so it holds the downloads that startTorrentDownload has
     * taken up. Writers and the shutdown, cache-speed and stop-all paths lock on this map itself.
     */
    private Map<Long, TorrentClientModel> activeTorrentsById = new HashMap<Long, TorrentClientModel>();

    @Inject
    private TorrentDataStorage torrentStorage;

    @Inject
    private Controller controller;

    @Inject
    private ShotdownManager shotdownManager;

    /**
     * Download ids whose seed torrent is being built or has been built. createTorrentForAnounse
     * returns when adding the id fails, so a second request for the same download is ignored, and
     * resumeUploading skips ids already present.
     */
    private CopyOnWriteArraySet<Long> preparingContent = new CopyOnWriteArraySet<Long>();

    /**
     * Becomes true once the connection handler has started; until then synchonizeDownloadingState
     * does nothing.
     */
    private boolean started = false;

    @Inject
    private ClientAnthologyModel anthologyModel;

    @Inject
    private DownloadsController downloadsController;

    @Inject
    private DownloadsModel downloadsModel;

    @Inject
    private ClientTorrentFactoryWrapper torrentFactoryWrapper;

    /**
     * Single worker thread, so synchronization passes run one at a time in submission order and
     * their start and stop calls never interleave.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Handle of the pending batched progress flush scheduled by pieceComplited, or null when none
     * is pending. The flush clears it itself, and stopTorrentDownload cancels and clears it.
     */
    private ScheduledFuture<?> writeTorrentData;

    /**
     * Torrents with completed pieces not yet written to progress storage. Every access locks on
     * this set, and the batched flush empties it after writing each entry.
     */
    private Set<SharedTorrent> toWriteTorrents = new HashSet<SharedTorrent>();

    public TorrentClientImpl() throws UnknownHostException, IOException {
    }

    /**
     * Returns null both for an unknown download id and for a model whose tracker client has not
     * been created yet.
     */
    private TrackerClient getTrackerClient(Long downloadId) {
        TorrentClientModel torrentClientModel = activeTorrentsById.get(downloadId);
        return torrentClientModel == null ? null : torrentClientModel.getTrackerClient();
    }

    /**
     * Same lookup by hex info hash. Models registered only by info hash (seed-only entries) have
     * no tracker client, so null is an expected result here.
     */
    private TrackerClient getTrackerClient(String infoHash) {
        TorrentClientModel torrentClientModel = activeTorrentsByInfohash.get(infoHash);
        return torrentClientModel == null ? null : torrentClientModel.getTrackerClient();
    }

    /**
     * Wires the event listeners, runs the base-class initialization, registers a shutdown hook and
     * starts a periodic cache-speed check. It must run before any download can start, because the
     * start-event handler is what sets the started flag.
     */
    @Override
    public void init() {
        // When a range is requested for a download whose tracker client's torrent already covers
        // it, a completion event is fired at once; its source is the listener object, not this
        // client. If the download has no tracker client yet, nothing is fired here.
        eventDispatcher.addListener(RangeDownloadAddedEvent.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                RangeDownloadAddedEvent addedEvent = (RangeDownloadAddedEvent) appEvent;
                Long downloadId = addedEvent.getDownloadRange().getParent().getDownloadId();
                TrackerClient client = getTrackerClient(downloadId);
                if (client != null &&
                        client.getTorrent().isDownloadRangeComplited(addedEvent.getDownloadRange())) {
                    log.debug("requested required range is already downloaded " + addedEvent.getDownloadRange().getOffset());
                    eventDispatcher.fireEvent(new RangeDownloadCompleteEvent(this, addedEvent.getDownloadRange()));
                }
            }
        });
        eventDispatcher.addListener(StartTorrentClientEvent.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                // Repeated start events are ignored. started is set only after both init and start
                // succeed, so a failure leaves it false and a later start event tries again.
                if (started) {
                    return;
                }
                try {
                    connectionHandler.init();
                    connectionHandler.start();
                    started = true;
                    // The first synchronization pass runs right after start, since passes
                    // requested before this point were dropped by the started check.
                    synchonizeDownloadingState();
                } catch (Exception e) {
                    log.error("Cannon start connectionHandler for torrent client ", e);
                }
            }

        });
        eventDispatcher.addListener(ConnectedEvent.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                connectionHandler.cleanBlackList();
            }
        });
        eventDispatcher.addListener(DownloadsModelChanged.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                synchonizeDownloadingState();
            }
        });
        super.initInternal();
        // On shutdown, writes the completed-piece bitset of every download that has a tracker
        // client. It holds the id-map lock so the set of sessions cannot change while writing, and
        // a failed write is logged and the loop moves on.
        shotdownManager.addListener(new Runnable() {
            @Override
            public void run() {
                synchronized (activeTorrentsById) {
                    for (TorrentClientModel torrentClientModel : activeTorrentsById.values()) {
                        try {
                            TrackerClient trackerClient = torrentClientModel.getTrackerClient();
                            if (trackerClient == null) {
                                continue;
                            }
                            torrentProgressStorage.writeTorrentData(trackerClient.getHexInfoHash(), trackerClient.getTorrent().getCompletedPieces());
                        } catch (IOException e) {
                            log.debug("Can't write torrent data on shotdown {}", e.getMessage());
                        }
                    }
                }
            }
        });
        // The task runs with a fixed 10 s delay between runs, the first 10 s after init. The
        // return leaves a run at the first session found in the downloading state, skipping the
        // test for that round.
        getExecutor().scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // the cache speed is tested only while no torrent is downloading
                synchronized (activeTorrentsById) {
                    Collection<TorrentClientModel> values = activeTorrentsById.values();
                    for (TorrentClientModel torrentClientModel : values) {
                        if (torrentClientModel.getTrackerClient() != null
                                && AbstractTorrentClient.ClientState.DOWNLOADING == torrentClientModel.getTrackerClient().getState()) {
                            return;
                        }
                    }
                    controller.testCacheSpeed();
                }
            }
        }, 10 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the connection handler when the container disposes of this singleton. Sessions are not
     * stopped here; progress is written by the shutdown listener registered in init.
     */
    @PreDestroy
    public void destroy() {
        connectionHandler.stop();
    }

    /**
     * Goes over every download record. For those with a null share id that are not already being
     * prepared, it rebuilds the seed session from the stored torrent. A torrent with no pieces is
     * registered directly as complete, and any other is rebuilt from the files on disk through
     * createTorrentForAnounse. Each record has its own try, so one failure is logged without
     * stopping the rest.
     */
    @Override
    public void resumeUploading() {
        List<DownloadInfo> downloadInfoList = downloadsModel.getDownloadInfoList();
        for (DownloadInfo downloadInfo : downloadInfoList) {
            Long catalogId = downloadInfo.getShareId();
            String shareInfoHash = anthologyModel.getShareInfoHash(downloadInfo.getShareId());
            if (catalogId == null && !preparingContent.contains(downloadInfo.getId())) {
                downloadInfo.setTorrentState(TorrentState.INITIALIZING);
                try {
                    byte[] torrentByContentId = torrentStorage.getTorrentByInfoHash(shareInfoHash);
                    ITorrent t = TorrentFactory.load(torrentByContentId, false);
                    // A torrent with an empty piece list is registered straight away, and an
                    // existing entry under the same info hash is kept rather than replaced. Total
                    // and completed length are both set to its size so it reports as fully
                    // present. Then the state update and the initialization-completed event are
                    // fired, the latter with no raw data.
                    if (t.getPieces().length != 0) {
                        try {
                            TorrentClientModel model = new TorrentClientModel();
                            model.setTorrent(t);
                            model.setDownloadInfo(downloadInfo);
                            if (activeTorrentsByInfohash.get(t.getHexInfoHash()) == null) {
                                activeTorrentsByInfohash.put(t.getHexInfoHash(), model);
                            }
                            // Marks the id as prepared so a later resume pass or
                            // createTorrentForAnounse call skips it.
                            preparingContent.add(downloadInfo.getId());
                            downloadInfo.setTotalLength(t.getTotalSize());
                            downloadInfo.setCompletedLength(t.getTotalSize());
                            downloadInfo.setTorrentState(TorrentState.INITIALIZING);
                            eventDispatcher.fireEvent(new TorrentStateUpdated(this, downloadInfo));
                            eventDispatcher.fireEvent(new TorrentInitializationCompletedEvent(this, downloadInfo, null));
                        } catch (Exception e) {
                            log.warn("Cannon start sedding for torrent " + shareInfoHash, e);
                        }
                        continue;
                    }
                    try {
                        // For torrents with pieces, a session already registered under this info
                        // hash is left alone. Otherwise the seed torrent is rebuilt on a
                        // background thread from the files under the download's parent folder.
                        TorrentClientModel model = activeTorrentsByInfohash.get(t.getHexInfoHash());
                        if (model == null) {
                            String parent = null;
                            List<TorrentFile> files = t.getFiles();
                            // Takes the topmost element of the first file's relative path as the
                            // content root. A first file of Show/S1/e1.mkv gives Show, so the
                            // whole tree under parentFolder/Show is hashed.
                            if (files != null && !files.isEmpty()) {
                                TorrentFile torrentFile = files.get(0);
                                File file = torrentFile.file;
                                parent = getParent(file).getPath();
                            }
                            String parentFolder = downloadInfo.getParentFolder();
                            createTorrentForAnounse(downloadInfo, null, new File(parentFolder, parent), "", true);
                        }
                    } catch (Exception e) {
                        log.warn("Cannon start sedding for torrent " + shareInfoHash, e);
                    }

                } catch (Exception e) {
                    log.warn("Cannon start sedding for torrent " + shareInfoHash, e);
                }

            }
        }
    }

    /**
     * Climbs parent links to the first element of the path, so a/b/c.mkv yields a and a bare name
     * such as movie.mkv is returned as is. It works on the path text only, without touching the
     * disk.
     */
    private File getParent(File file) {
        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return file;
        }
        return getParent(parentFile);
    }

    /**
     * Builds a seed torrent from local files and registers it under its info hash with every piece
     * marked complete. The record is flagged downloaded before the duplicate check, so even a
     * repeated call sets that flag, but the work itself runs only when the id was not yet in
     * preparingContent.
     */
    public void createTorrentForAnounse(final DownloadInfo downloadInfo, final RawData anthologyRawData, final File file, final List<File> files, final String author, boolean async) {

        downloadInfo.setDownloaded(true);
        if (!preparingContent.add(downloadInfo.getId())) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Torrent creation reports hashing progress through this listener. Record
                    // updates are throttled to one per 2 s, and the first callback always passes
                    // because lastUpdateTime starts at 0.
                    final ITorrent torrent = torrentFactory.create(file, files, new URI("test_url"), author, new TorrentStateChangedListener() {

                        private long lastUpdateTime = 0;

                        @Override
                        public void torrentFileCasheInProgress(long total, long complited) {
                            if (System.currentTimeMillis() - lastUpdateTime > 2 * 1000) {
                                log.info("create torrent for announce " + complited + " from " + total);
                                downloadInfo.setTotalLength(total);
                                downloadInfo.setCompletedLength(complited);
                                downloadInfo.setTorrentState(TorrentState.INITIALIZING);
                                eventDispatcher.fireEvent(new TorrentStateUpdated(this, downloadInfo));
                                lastUpdateTime = System.currentTimeMillis();
                            }
                        }
                    });
                    // Whether the content is new is decided by info hash after hashing. A record
                    // whose files hash to an already registered torrent is handed to the
                    // controller's onLocalContentExist instead of being registered again.
                    TorrentClientModel torrentClientModel = activeTorrentsByInfohash.get(torrent.getHexInfoHash());
                    if (torrentClientModel == null) {
                        TorrentClientModel model = new TorrentClientModel();
                        model.setTorrent(torrent);
                        model.setDownloadInfo(downloadInfo);

                        try {
                            // The files it was built from are complete, so a bitset with bits 0 to
                            // pieceCount-1 set is persisted; for 5 pieces that is bits 0 to 4. A
                            // failed write is only logged and registration continues.
                            BitSet data = new BitSet(torrent.getPieceCount());
                            data.set(0, torrent.getPieceCount(), true);
                            torrentProgressStorage.writeTorrentData(torrent.getHexInfoHash(), data);
                        } catch (Exception e) {
                            log.warn("Error on write torrent data", e);
                        }
                        activeTorrentsByInfohash.put(torrent.getHexInfoHash(), model);
                        // When raw anthology data was given, the encoded torrent and its hex info
                        // hash are stored into it before the initialization-completed event
                        // carries it to listeners.
                        if (anthologyRawData != null) {
                            anthologyRawData.setTorrent(torrent.getEncoded());
                            anthologyRawData.setTorrentInfohash(torrent.getHexInfoHash());
                        }
                        eventDispatcher.fireEvent(new TorrentInitializationCompletedEvent(this, downloadInfo, anthologyRawData));
                    } else {
                        controller.onLocalContentExist(downloadInfo);
                    }
                } catch (Exception e) {
                    log.error("Error on create torrent from files", e);
                }
            }
        });
        // With async false, run is called directly, so creation happens on the caller's thread and
        // no new thread is started.
        if (async) {
            thread.start();
        } else {
            thread.run();
        }
    }

    /**
     * For a directory, gathers every regular file below it recursively and sorts them by path, so
     * the order passed on does not depend on the order listFiles returns. For a single file the
     * list stays null and the factory gets the file alone.
     */
    @Override
    public void createTorrentForAnounse(DownloadInfo downloadInfo, RawData anthologyRawData, final File file, String author, boolean async) {
        List<File> files = null;
        if (file.isDirectory()) {
            files = new ArrayList<File>();
            addFileRec(files, file);
            Collections.sort(files);
        }
        createTorrentForAnounse(downloadInfo, anthologyRawData, file, files, author, async);
    }

    /**
     * Depth-first walk that adds only non-directory entries; directories themselves are not added.
     */
    private void addFileRec(List<File> files, File file) {
        for (File subFile : file.listFiles()) {
            if (subFile.isDirectory()) {
                addFileRec(files, subFile);
            } else {
                files.add(subFile);
            }
        }
    }

    /**
     * Maps the tracker client's engine state onto the UI state. Waiting and validating count as
     * initializing, done and pause both show as paused, and any other value falls back to error.
     */
    private static TorrentState getTorrentState(TrackerClient trackerClient) {
        switch (trackerClient.getState()) {
            case WAITING:
            case VALIDATING:
                return TorrentState.INITIALIZING;
            case DOWNLOADING:
                return TorrentState.DOWNLOADING;
            case SEEDING:
                return TorrentState.SEEDING;
            case ERROR:
                return TorrentState.ERROR;
            case DONE:
            case PAUSE:
                return TorrentState.PAUSED;
            default:
                return TorrentState.ERROR;
        }
    }

    /**
     * Copies the live figures of one session into its own download record and hands that record to
     * the downloads controller. Unknown info hashes and sessions without a tracker client are
     * logged and skipped. Connected and peers are both set from the same connected-peer count, and
     * the long casts cut speeds to whole numbers.
     */
    @Override
    public void updateActiveTorrentState(String infoHash) {
        TorrentClientModel torrentClientModel = activeTorrentsByInfohash.get(infoHash);
        if (torrentClientModel == null) {
            log.warn("TorrentClientModel not found for {}", infoHash);
            return;
        }
        TrackerClient trackerClient = torrentClientModel.getTrackerClient();
        if (trackerClient == null) {
            log.warn("TrackerClient not found for {}", infoHash);
            return;
        }
        DownloadInfo downloadInfo = torrentClientModel.getDownloadInfo();
        SharedTorrent sharedTorrent = trackerClient.getTorrent();
        downloadInfo.setTorrentState(getTorrentState(trackerClient));
        TorrentStat torrentStat = trackerClient.getTorrentStat();
        downloadInfo.setUpSpeed((long) torrentStat.getUl());
        downloadInfo.setDownSpeed((long) torrentStat.getDl());
        downloadInfo.setTotalLength(sharedTorrent.getSize());
        downloadInfo.setCompletedLength(sharedTorrent.getCompletedSize());
        downloadInfo.setCompletedFileLength(sharedTorrent.getCompletedFilesLenght());
        downloadInfo.setTotalFilesSize(sharedTorrent.getTotalFileLenght());
        downloadInfo.setConnected(trackerClient.getConnected().size());
        downloadInfo.setPeers(trackerClient.getConnected().size());
        downloadInfo.setLastActive(System.currentTimeMillis());
        downloadInfo.setSeeders(torrentStat.getSeeders());
        downloadInfo.setLeechers(torrentStat.getLeechers());
        fireTorrentStateUpdated(downloadInfo);
    }

    /**
     * Hands the record to the downloads controller's synchronizeDownloadState; the event
     * dispatcher is not used here.
     */
    private void fireTorrentStateUpdated(DownloadInfo downloadInfo) {
        downloadsController.synchronizeDownloadState(downloadInfo);
    }

    /**
     * Fires the completion event for the torrent's record, then writes the final bitset
     * immediately. It also drops the torrent from the pending batch under the batch lock, so the
     * scheduled flush does not write it again. Unknown info hashes and sessions without a tracker
     * client do nothing.
     */
    @Override
    public void torrentDownloadComplited(String infoHash) {
        TrackerClient trackerClient = getTrackerClient(infoHash);
        TorrentClientModel clientModel = activeTorrentsByInfohash.get(infoHash);
        if (trackerClient == null || clientModel == null) {
            return;
        }
        DownloadInfo downloadInfo = clientModel.getDownloadInfo();
        eventDispatcher.fireEvent(new TorrentDownloadComplitedEvent(this, downloadInfo));
        try {
            synchronized (toWriteTorrents) {
                torrentProgressStorage.writeTorrentData(infoHash, trackerClient.getTorrent().getCompletedPieces());
                toWriteTorrents.remove(trackerClient.getTorrent());
            }
        } catch (Exception e) {
            log.warn("Error on write torrent data", e);
        }
    }

    /**
     * Stops the session first, so its tracker client is stopped before files are deleted. Names
     * resolving outside the download folder are skipped and each existing file is deleted quietly.
     * Its directory is removed too when it is now empty and is not the download folder itself;
     * only that one directory level is cleaned.
     */
    @Override
    public void removeTorrentFiles(DownloadInfo downloadInfo) throws Exception {
        stopTorrentDownload(downloadInfo);
        List<String> fileNames = getAllFileNames(downloadInfo);
        for (String fileName : fileNames) {
            File file = new File(downloadInfo.getParentFolder(), fileName);
            if (!isInsideFolder(downloadInfo.getParentFolder(), file)) {
                log.warn("Skip file outside of download folder {}", fileName);
                continue;
            }
            if (file.exists()) {
                FileUtils.deleteQuietly(file);
                if (!file.getParentFile().getAbsolutePath().equals(downloadInfo.getParentFolder())) {
                    File[] listFiles = file.getParentFile().listFiles();
                    if (listFiles == null || listFiles.length < 1) {
                        FileUtils.deleteQuietly(file.getParentFile());
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check. A
     * separator is appended to the base so a sibling sharing a prefix is rejected: with base
     * /data/dl, /data/dl2/a.mkv is outside while /data/dl/show/a.mkv is inside. A root base
     * already ends with the separator and is used as is. Throws IOException when a canonical path
     * cannot be computed.
     */
    private static boolean isInsideFolder(String parentFolder, File file) throws IOException {
        String base = new File(parentFolder, ".").getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Returns the priority config registered for the session's download id. It returns null when
     * the torrent has no session or no config is registered. The debug line only logs how many
     * ranges are handed over.
     */
    @Override
    public DownloadPriorityConfig getDownloadPriorityConfig(SharedTorrent sharedTorrent) {
        TorrentClientModel torrentClient = activeTorrentsByInfohash.get(sharedTorrent.getHexInfoHash());
        if (torrentClient != null) {
            DownloadPriorityConfig byDownloadId = downloadPriorityConfigContainer.getByDownloadId(torrentClient.getDownloadInfo().getId());
            if (byDownloadId != null) {
                log.debug("Send new download range to client " + byDownloadId + " " + byDownloadId.getRangeList().size());
            }
            return byDownloadId;
        }
        return null;
    }

    /**
     * Reports a finished prioritized range by firing a completion event. The assert runs only when
     * assertions are enabled; otherwise a torrent without a session still gets its event fired.
     */
    @Override
    public void prioritizedRangeDownloaded(SharedTorrent sharedTorrent, DownloadRange downloadRange) {
        TorrentClientModel torrentClient = activeTorrentsByInfohash.get(sharedTorrent.getHexInfoHash());
        assert torrentClient != null : "Invalid torrent info";
        log.debug("Complited downlod required range " + downloadRange.getOffset());
        RangeDownloadCompleteEvent event = new RangeDownloadCompleteEvent(this, downloadRange);
        eventDispatcher.fireEvent(event);
    }

    /**
     * Uses the file names of the live session for the share's info hash when there is one.
     * Otherwise it reads the stored torrent and loads it through the factory wrapper with the
     * share id, and throws when storage has no torrent for that hash.
     */
    @Override
    public List<String> getAllFileNames(DownloadInfo downloadInfo) throws Exception {
        Long contentId = downloadInfo.getShareId();
        String shareInfoHash = anthologyModel.getShareInfoHash(contentId);
        TorrentClientModel torrentClientModel = activeTorrentsByInfohash.get(shareInfoHash);
        if (torrentClientModel != null) {
            return torrentClientModel.getTorrent().getFilenames();
        }
        byte[] torrentFile = torrentStorage.getTorrentByInfoHash(shareInfoHash);
        if (torrentFile == null) {
            throw new Exception("Torrent doesn't found");
        }
        ITorrent torrent = torrentFactoryWrapper.load(torrentFile, true, downloadInfo.getShareId());
        return torrent.getFilenames();
    }

    /**
     * Only a download that has a tracker client is updated; for any other download nothing is
     * changed here.
     */
    public void updateTorrentParentFolder(DownloadInfo downloadInfo, String newParentFolder) throws Exception {
        TrackerClient trackerClient = getTrackerClient(downloadInfo.getId());
        if (trackerClient != null) {
            trackerClient.getTorrent().updateParentFolder(newParentFolder);
            return;
        }
    }

    /**
     * Forwards traffic totals to the statistics service, keyed by the session's share id. Totals
     * for info hashes without a session are dropped.
     */
    @Override
    public void updateTrafficAmount(String infoHash, long downloaded, long uploaded, boolean seeder) {
        TorrentClientModel clientModel = activeTorrentsByInfohash.get(infoHash);
        if (clientModel == null) {
            return;
        }
        Long catalogId = clientModel.getDownloadInfo().getShareId();
        torrentStatisticService.torrentTrafficStateChanged(catalogId, downloaded, uploaded, seeder);
    }

    /**
     * Progress writes are batched. The torrent joins the pending set and, when no flush is
     * pending, one is scheduled 10 s out. Pieces completing in those 10 s, on this or other
     * torrents, ride on the same flush, which writes each pending torrent's current bitset and
     * then clears the handle and the set.
     */
    @Override
    public void pieceComplited(SharedTorrent sharedTorrent, int index) {
        synchronized (toWriteTorrents) {
            toWriteTorrents.add(sharedTorrent);
        }
        // A cardinality of exactly 1 means this is the torrent's first completed piece, which is
        // when the downloaded-size-not-null event fires with the share id.
        if (sharedTorrent.getCompletedPieces().cardinality() == 1) {
            Long catalogId = activeTorrentsByInfohash.get(sharedTorrent.getHexInfoHash()).getDownloadInfo().getShareId();
            eventDispatcher.fireEvent(new DownloadedSizeNotNull(this, catalogId));
        }
        if (writeTorrentData == null) {
            log.debug("Schedule write torrent data for {} in 10 sec", sharedTorrent.getHexInfoHash());
            writeTorrentData = getExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (toWriteTorrents) {
                        // A failed write for one torrent is logged and the rest are still written.
                        // The set is cleared regardless, so the failed torrent is written again
                        // only after its next completed piece.
                        for (SharedTorrent torrent : toWriteTorrents) {
                            try {
                                torrentProgressStorage.writeTorrentData(torrent.getHexInfoHash(), torrent.getCompletedPieces());
                            } catch (Exception e) {
                                log.warn("Error on write torrent data", e);
                            }
                        }
                        writeTorrentData = null;
                        toWriteTorrents.clear();
                    }
                }
            }, 10, TimeUnit.SECONDS);
        }
    }

    /**
     * Each finished block is passed on as a piece-block event keyed by hex info hash.
     */
    @Override
    public void blockComplited(SharedTorrent sharedTorrent) {
        eventDispatcher.fireEvent(new PieceBlockCompleted(this, sharedTorrent.getHexInfoHash()));
    }

    /**
     * Counters and rates go over the id map, so seed-only models registered only by info hash are
     * not counted. Every model in that map needs a tracker client here.
     */
    @Override
    public int countLeechTorrents() {
        int count = 0;
        for (TorrentClientModel torrentClientModel : activeTorrentsById.values()) {
            if (!torrentClientModel.getTrackerClient().isSeed()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int countSeedTorrents() {
        int count = 0;
        for (TorrentClientModel torrentClientModel : activeTorrentsById.values()) {
            if (torrentClientModel.getTrackerClient().isSeed()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sums the upload rates of all sessions, cutting each to a whole number before adding.
     */
    @Override
    public long countUploadSpeed() {
        long downloadRate = 0L;
        for (TorrentClientModel torrentClientModel : activeTorrentsById.values()) {
            downloadRate += (long) torrentClientModel.getTrackerClient().getUploadRate();
        }
        return downloadRate;
    }

    /**
     * Sums the download rates of all sessions the same way.
     */
    @Override
    public long countDownloadSpeed() {
        long downloadRate = 0L;
        for (TorrentClientModel torrentClientModel : activeTorrentsById.values()) {
            downloadRate += (long) torrentClientModel.getTrackerClient().getDownloadRate();
        }
        return downloadRate;
    }

    /**
     * Counts connections per session, so a peer connected on two torrents counts twice.
     */
    @Override
    public int countConnectedPeers() {
        int count = 0;
        for (TorrentClientModel torrentClientModel : activeTorrentsById.values()) {
            count += torrentClientModel.getTrackerClient().getConnected().size();
        }
        return count;
    }

    /**
     * Same count, but it leaves out peers that LeachConnectionHandler.isCache reports as cache.
     */
    @Override
    public int countConnectedPeersNotCache() {
        int count = 0;
        for (TorrentClientModel torrentClientModel : activeTorrentsById.values()) {
            Collection<SharingPeer> connected = torrentClientModel.getTrackerClient().getConnected();
            for (SharingPeer sharingPeer : connected) {
                if (!LeachConnectionHandler.isCache(sharingPeer)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Brings the sessions in line with the downloads model. It returns at once until the client
     * has started, and otherwise queues a pass on the single-thread executor. Any exception ends
     * the pass and is logged only at debug level.
     */
    @Override
    public void synchonizeDownloadingState() {
        if (!started) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<DownloadInfo> downloadInfoQueue = downloadsModel.getDownloadInfoQueue();
                    Set<Long> downloadsId = new HashSet<Long>();
                    // Each record is copied before use, so state set during the pass lands on the
                    // copy handed to the downloads controller, not on the model's own record. A
                    // session created in this pass stores the copy as its record.
                    for (DownloadInfo downloadInfo : downloadInfoQueue) {
                        downloadsId.add(downloadInfo.getId());
                        DownloadInfo copyDownloadInfo = new DownloadInfo(downloadInfo);
                        // Running records start or refresh their session and skip the stop
                        // handling; states without a case are left alone.
                        switch (downloadInfo.getDownloadState()) {
                            case RUNNING:
                                startTorrentDownload(copyDownloadInfo);
                                continue;
                            case STOPPED:
                                copyDownloadInfo.setTorrentState(TorrentState.PAUSED);
                                fireTorrentStateUpdated(copyDownloadInfo);
                                // falls through: a stopped download is also stopped at the torrent level
                            case QUEUED:
                            case REMOVED:
                                stopTorrentDownload(copyDownloadInfo);
                                updateInactiveTorrentState(copyDownloadInfo);
                                break;
                            default:
                                break;
                        }
                    }

                    // A second sweep stops sessions whose download is no longer in the queue at
                    // all. It walks a snapshot because stopTorrentDownload removes entries from
                    // the id map.
                    for (TorrentClientModel torrentClientModel : new ArrayList<TorrentClientModel>(activeTorrentsById.values())) {
                        Long downloadInfoId = torrentClientModel.getDownloadInfo().getId();
                        if (!downloadsId.contains(downloadInfoId)) {
                            stopTorrentDownload(torrentClientModel.getDownloadInfo());
                        }
                    }

                } catch (Exception e) {
                    log.debug("exception synchonize torrent states", e);
                }
            }
        });
    }

    /**
     * Fills in size and state for a download without a live session, but only while its total
     * length is still 0, so each record is filled once. Completed length is estimated as completed
     * pieces times piece length: 3 saved pieces of 262144 bytes give 786432, and a completed last
     * piece counts as a full piece.
     */
    private void updateInactiveTorrentState(DownloadInfo downloadInfo) {
        if (downloadInfo.getTotalLength() != 0) {
            return;
        }
        String infohash = anthologyModel.getShareInfoHashById(downloadInfo.getShareId());
        byte[] torrentFile = torrentStorage.getTorrentByInfoHash(infohash);
        try {
            ITorrent torrent = TorrentFactory.load(torrentFile, false);
            downloadInfo.setTotalLength(torrent.getTotalSize());
            // Stopped shows as paused, queued as downloading, and removed clears the state; other
            // states keep their current value.
            switch (downloadInfo.getDownloadState()) {
                case STOPPED:
                    downloadInfo.setTorrentState(TorrentState.PAUSED);
                    break;
                case QUEUED:
                    downloadInfo.setTorrentState(TorrentState.DOWNLOADING);
                    break;
                case REMOVED:
                    downloadInfo.setTorrentState(null);
                    break;

            }
            BitSet torrentData = torrentProgressStorage.readTorrentProgress(infohash);
            if (torrentData != null) {
                downloadInfo.setCompletedLength((long) torrentData.cardinality() * torrent.getPieceLength());
            }
            fireTorrentStateUpdated(downloadInfo);
        } catch (Exception e) {
            log.warn("Error:", e);
        }
    }

    /**
     * Creates the session on first use, or refreshes file selection on an existing one. It then
     * starts sharing when the tracker client is neither downloading nor seeding. Finally it
     * recomputes the UI state and downloaded flag and tells the downloads controller only if
     * either changed. Errors, including DataFileErrorException from session creation, are logged
     * and swallowed.
     */
    private void startTorrentDownload(DownloadInfo downloadInfo) {
        try {
            TorrentClientModel torrentClientModel = activeTorrentsById.get(downloadInfo.getId());
            if (torrentClientModel == null) {
                torrentClientModel = createTorentClientModel(downloadInfo);
            }
            SharedTorrent sharedTorrent = (SharedTorrent) torrentClientModel.getTorrent();

            TrackerClient trackerClient = torrentClientModel.getTrackerClient();
            if (trackerClient == null) {
                // A new tracker client skips updateSelectedFiles, because createTorentClientModel
                // already built the shared torrent with the record's chosen files.
                trackerClient = new TrackerClient(connectionHandler, sharedTorrent, this);
                torrentClientModel.setTrackerClient(trackerClient);
            } else {
                updateSelectedFiles(downloadInfo, torrentClientModel);
            }
            if (!(trackerClient.getState() == AbstractTorrentClient.ClientState.DOWNLOADING
                    || trackerClient.getState() == AbstractTorrentClient.ClientState.SEEDING)) {
                // Piece count rounded up: 1,000,000 bytes in 262,144-byte pieces gives 3.81, so 4
                // pieces, the last one partial.
                int nPieces = (int) Math.ceil((double) sharedTorrent.getTotalSize() / (double) sharedTorrent.getPieceLength());
                // A record already marked downloaded, whose initialized torrent lacks some pieces,
                // is treated as complete: its bitset is replaced by one with all nPieces bits set.
                if (downloadInfo.isDownloaded()) {
                    if (sharedTorrent.isInitialized() && sharedTorrent.getCompletedPieces().cardinality() != sharedTorrent.getPieceCount()) {
                        BitSet compitedBS = new BitSet(nPieces);
                        compitedBS.set(0, nPieces, true);
                        sharedTorrent.setTorrentPiecedData(compitedBS);
                    }
                }
                // share starts the client. The bitset is persisted right after, and the record is
                // refreshed from the live client.
                trackerClient.share();
                torrentProgressStorage.writeTorrentData(trackerClient.getHexInfoHash(), trackerClient.getTorrent().getCompletedPieces());
                updateActiveTorrentState(sharedTorrent.getHexInfoHash());
            }
            boolean changed = false;

            TorrentState torrentState = getTorrentState(trackerClient);
            // changed collects two differences: the UI state differing from the client's, and seed
            // XOR downloaded, which is true when the record's downloaded flag disagrees with the
            // client being a seed. The flag is then overwritten with the seed value, so a record
            // can go back to not downloaded.
            changed |= downloadInfo.getTorrentState() != torrentState;
            downloadInfo.setTorrentState(torrentState);

            boolean seed = trackerClient.isSeed();
            changed |= (seed ^ downloadInfo.isDownloaded());
            downloadInfo.setDownloaded(seed);
            if (changed) {
                fireTorrentStateUpdated(downloadInfo);
            }
        } catch (Exception e) {
            log.warn("Error:", e);
        }
    }

    /**
     * Compares the user's file choices with those of the session's own record, under the model's
     * lock. A file absent from that record or in another state counts as a change. Chosen files
     * become wanted entries and deleted ones become unwanted entries marked for deletion; other
     * states are not passed on.
     */
    private void updateSelectedFiles(DownloadInfo downloadInfo, TorrentClientModel torrentClientModel) {
        synchronized (torrentClientModel) {
            DownloadInfo torrentDownloadInfo = torrentClientModel.getDownloadInfo();
            boolean changedFiles = false;
            Set<TorrentFile> files = new HashSet<TorrentFile>();
            List<DownloadFileState> selectedFilesByUser = downloadInfo.getSelectedFiles();
            for (DownloadFileState fileState : selectedFilesByUser) {
                DownloadFileState torrentFileState = torrentDownloadInfo.getFileState(fileState.getFile());
                if (torrentFileState == null || fileState.getState() != torrentFileState.getState()) {
                    changedFiles = true;
                }
                if (FileStateEnum.CHOSEN == fileState.getState()) {
                    TorrentFile torrentFile = new TorrentFile(fileState.getFile(), -1);
                    torrentFile.setWanted(true);
                    files.add(torrentFile);
                }
                if (FileStateEnum.DELETED == fileState.getState()) {
                    TorrentFile torrentFile = new TorrentFile(fileState.getFile(), -1);
                    torrentFile.setWanted(false);
                    torrentFile.setWantToDelete(true);
                    files.add(torrentFile);
                }
            }
            // A change restarts the client. The new selection is set on the session's record and
            // torrent between stop and init, then the client shares again, the bitset is
            // persisted, the record is refreshed, and the file-state-synchronization event is
            // fired.
            if (changedFiles) {
                TrackerClient trackerClient = torrentClientModel.getTrackerClient();
                trackerClient.stop(true);
                torrentDownloadInfo.setSelectedFiles(selectedFilesByUser);
                trackerClient.getTorrent().setSelectedFiles(files);
                trackerClient.init();
                trackerClient.share();
                try {
                    torrentProgressStorage.writeTorrentData(trackerClient.getHexInfoHash(), trackerClient.getTorrent().getCompletedPieces());
                } catch (IOException e) {
                    log.debug("Can't write torrent data", e);
                }
                updateActiveTorrentState(trackerClient.getTorrent().getHexInfoHash());
                eventDispatcher.fireEvent(new ConmpleatedSynchronizationFileStateEvent(this, downloadInfo.getId()));
            }
        }
    }

    /**
     * Builds a session from stored data. It loads the torrent bytes for the share's info hash,
     * renames the files through the anthology's naming, restores chosen files and saved progress,
     * and registers the model in both maps. Throws when the torrent is not in storage.
     */
    private TorrentClientModel createTorentClientModel(DownloadInfo downloadInfo) throws Exception {
        String infohash = anthologyModel.getShareInfoHashById(downloadInfo.getShareId());
        TorrentClientModel torrentClientModel = new TorrentClientModel();
        byte[] torrentFile = torrentStorage.getTorrentByInfoHash(infohash);
        if (torrentFile == null) {
            log.warn("Torrent file {} not found at file storage", infohash);
            throw new Exception("Torrent file " + infohash + " not found at file storage");
        }

        MiniAnthologyModel miniAnthologyModel = anthologyModel.buildMiniAnthologyModel(downloadInfo.getShareId());
        miniAnthologyModel.setCurrentShareId(downloadInfo.getShareId());

        ITorrent iTorrent = TorrentFactory.load(torrentFile, false);
        // Names are derived from the original torrent file names and the anthology model with the
        // current share set. The shared torrent is rooted at the download's parent folder with
        // these names.
        List<String> renamed = ClientTorrentFactoryWrapper.buildNames(miniAnthologyModel, iTorrent.getFilenames());

        SharedTorrent sharedTorrent = new SharedTorrentImpl(torrentFile, new File(downloadInfo.getParentFolder()), false, renamed);
        if (downloadInfo.getSelectedFiles() != null) {
            HashSet<TorrentFile> set = new HashSet<TorrentFile>();
            for (DownloadFileState fileState : downloadInfo.getSelectedFiles()) {
                if (FileStateEnum.CHOSEN == fileState.getState()) {
                    set.add(new TorrentFile(fileState.getFile(), -1));
                }
            }
            sharedTorrent.setSelectedFiles(set);
        }
        BitSet readTorrentData = torrentProgressStorage.readTorrentProgress(infohash);
        // When there is saved progress but no data files on disk, the progress is deleted, the
        // download is stopped through the downloads controller, and DataFileErrorException is
        // thrown, so no session is registered.
        if (readTorrentData != null) {
            if (sharedTorrent.isNoDataFiles()) {
                torrentProgressStorage.removeTorrentProgress(infohash);
                downloadsController.stopDownload(downloadInfo.getId());
                throw new DataFileErrorException();
            }
            sharedTorrent.setTorrentPiecedData(readTorrentData);
        }
        sharedTorrent.setPriorityDownloadConfig(this);
        torrentClientModel.setTorrent(sharedTorrent);
        torrentClientModel.setDownloadInfo(downloadInfo);
        // Registered in the id map under its lock and then in the info-hash map; both entries
        // refer to the same model.
        synchronized (activeTorrentsById) {
            activeTorrentsById.put(downloadInfo.getId(), torrentClientModel);
        }
        activeTorrentsByInfohash.put(infohash, torrentClientModel);
        return torrentClientModel;
    }

    /**
     * Removes the session from both maps and stops its tracker client. It then writes the final
     * bitset, cancels any pending batched flush and fires the file-state-synchronization event. A
     * model without a tracker client is only removed from the maps, and an unknown id does
     * nothing.
     */
    private void stopTorrentDownload(DownloadInfo downloadInfo) {
        TorrentClientModel torrentClientModel;
        synchronized (activeTorrentsById) {
            torrentClientModel = activeTorrentsById.remove(downloadInfo.getId());
        }
        if (torrentClientModel == null) {
            return;
        }
        SharedTorrent sharedTorrent = (SharedTorrent) torrentClientModel.getTorrent();
        String hexInfoHash = sharedTorrent.getHexInfoHash();
        activeTorrentsByInfohash.remove(hexInfoHash);
        TrackerClient trackerClient = torrentClientModel.getTrackerClient();
        if (trackerClient == null) {
            return;
        }
        trackerClient.stop(true);
        try {
            torrentProgressStorage.writeTorrentData(sharedTorrent.getHexInfoHash(), sharedTorrent.getCompletedPieces());
            // Cancelling drops the scheduled flush for every torrent in the batch. Torrents still
            // in the pending set are written by the next flush that a completed piece schedules.
            if (writeTorrentData != null && !writeTorrentData.isCancelled()) {
                writeTorrentData.cancel(true);
            }
            writeTorrentData = null;
        } catch (Exception e) {
            log.warn("Error", e);
        }
        eventDispatcher.fireEvent(new ConmpleatedSynchronizationFileStateEvent(this, downloadInfo.getId()));
    }

    /**
     * Moves a download's files into a folder named after the share's content type under the
     * target. A running download is paused for the move and restarted afterwards. Progress events
     * run from 0 to 90 during copying and reach 100 at the end. On failure the error is logged, a
     * failure event is fired only for sub tasks, and the exception is rethrown.
     */
    @Override
    public void moveContent(File file, DownloadInfo downloadInfo, boolean isSubTask) throws Exception {
        try {
            Long contentId = downloadInfo.getShareId();
            String infoHash = anthologyModel.getShareInfoHash(contentId);
            byte[] torrentFile = torrentStorage.getTorrentByInfoHash(infoHash);
            ITorrent torrent = torrentFactoryWrapper.load(torrentFile, false, downloadInfo.getShareId());
            List<String> list = torrent.getFilenames();
            if (list != null && !list.isEmpty()) {
                DownloadState downloadState = downloadInfo.getDownloadState();
                // A running download is paused through the downloads controller and given 3
                // seconds before its files are touched.
                if (downloadState == DownloadState.RUNNING) {
                    downloadsController.onPauseDownload(downloadInfo);
                    Thread.sleep(3000);
                }
                String newParentFolder = new File(file, anthologyModel.getShareContentType(contentId).getName()).getAbsolutePath();
                String parentFolder = downloadInfo.getParentFolder();
                File subParentSubFolder = Utils.getParentSubFolder(parentFolder, list.get(0));
                // A single file is moved. Several files are first all copied and only then deleted
                // from the old place, so a copy that throws leaves the originals in place.
                if (list.size() == 1) {
                    File fileContent = new File(parentFolder, list.get(0));
                    File fileNew = new File(newParentFolder, list.get(0));
                    if (isInsideFolder(parentFolder, fileContent) && isInsideFolder(newParentFolder, fileNew)) {
                        if (fileNew.exists()) {
                            FileUtils.deleteQuietly(fileNew);
                        }
                        if (!newParentFolder.equals(parentFolder) && fileContent.exists()) {
                            FileUtils.moveFile(fileContent, fileNew);
                        }
                    } else {
                        log.warn("Skip file outside of download folder {}", list.get(0));
                    }
                    eventDispatcher.fireEvent(new ProgressDialogUpdateEvent(this, 90, "", false));
                } else {
                    int i = 0;
                    for (String fileName : list) {
                        File fileContent = new File(parentFolder, fileName);
                        File fileNew = new File(newParentFolder, fileName);
                        if (isInsideFolder(parentFolder, fileContent) && isInsideFolder(newParentFolder, fileNew)) {
                            if (fileNew.exists()) {
                                FileUtils.deleteQuietly(fileNew);
                            }
                            if (!newParentFolder.equals(parentFolder) && fileContent.exists()) {
                                FileUtils.copyFile(fileContent, fileNew);
                            }
                        } else {
                            log.warn("Skip file outside of download folder {}", fileName);
                        }
                        // Progress is 90*i/n, computed before i is raised, with integer division:
                        // for 4 files the events carry 0, 22, 45 and 67.
                        eventDispatcher.fireEvent(new ProgressDialogUpdateEvent(this, 90 * i / list.size(), "", false));
                        i++;
                    }
                    for (String fileName : list) {
                        File fileContent = new File(parentFolder, fileName);
                        if (isInsideFolder(parentFolder, fileContent)) {
                            FileUtils.deleteQuietly(fileContent);
                        }
                    }
                }
                // The new folder is stored in the record before a running download is restarted,
                // and the live tracker client is pointed at it first.
                downloadInfo.setParentFolder(newParentFolder);
                downloadsController.updateDownloadInfo(downloadInfo);
                if (downloadState == DownloadState.RUNNING) {
                    updateTorrentParentFolder(downloadInfo, newParentFolder);
                    downloadsController.onStartDownload(downloadInfo);
                }
                // The first-level sub folder that held the content is removed only when it lies
                // inside the old download folder, is a directory and is now empty.
                if (subParentSubFolder != null && isInsideFolder(parentFolder, subParentSubFolder) && subParentSubFolder.isDirectory() && subParentSubFolder.list().length == 0) {
                    if (subParentSubFolder.isDirectory()) {
                        FileUtils.deleteDirectory(subParentSubFolder);
                    } else {
                        subParentSubFolder.delete();
                    }
                }
            }
            eventDispatcher.fireEvent(new ProgressDialogUpdateEvent(this, 100, "Перемещение контента завершено", isSubTask));
        } catch (Exception e) {
            log.error("Can't move files ", e);
            if (isSubTask) {
                eventDispatcher.fireEvent(new ProgressDialogUpdateEvent(this, 100, "Перемещение контента не успешно", isSubTask));
            }
            throw e;
        }
    }

    /**
     * Stops every session and returns their records, so startStoppedTorrents can bring the same
     * downloads back later. The id-map lock is held for the whole pass and taken again inside
     * stopTorrentDownload.
     */
    public Collection<DownloadInfo> stopActiveTorrents() {
        synchronized (activeTorrentsById) {
            Collection<TorrentClientModel> activeTorrents = new ArrayList<TorrentClientModel>(activeTorrentsById.values());
            if (activeTorrents != null && !activeTorrents.isEmpty()) {
                ArrayList<DownloadInfo> res = new ArrayList<DownloadInfo>(activeTorrents.size());
                for (TorrentClientModel torrentClientModel : activeTorrents) {
                    DownloadInfo downloadInfo = torrentClientModel.getDownloadInfo();
                    res.add(downloadInfo);
                    stopTorrentDownload(downloadInfo);
                }
                return res;
            }
            return new ArrayList<DownloadInfo>();
        }
    }

    /**
     * Restarts each given record under the id-map lock; a null collection does nothing.
     */
    public void startStoppedTorrents(Collection<DownloadInfo> activeTorrents) {
        if (activeTorrents == null) {
            return;
        }
        synchronized (activeTorrentsById) {
            for (DownloadInfo downloadInfo : activeTorrents) {
                startTorrentDownload(downloadInfo);
            }
        }
    }

    /**
     * Always returns null; no playback URL is produced here.
     */
    @Override
    public String getUrlForPlaying(DownloadInfo downloadInfo, long fileIndex) {
        return null;
    }

}
