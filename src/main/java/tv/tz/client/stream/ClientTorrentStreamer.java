/*
 * Streams a byte range of one file belonging to a torrent download, in chunks of at most one
 * megabyte. Before each chunk is read, that piece is registered as a download range in the
 * download's priority config and announced with RangeDownloadAddedEvent. The streaming thread then
 * waits on the range object until handleAppEvent, running on the event dispatcher's side, marks it
 * ready. init must run first: it subscribes to completion events, opens the file read-only and
 * allocates the buffer. closeStream undoes all three.
 */
package tv.tz.client.stream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.model.stream.AbstractStreamTask;
import tv.tz.catalog.model.stream.TorrentStreamer;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.RangeDownloadAddedEvent;
import tv.tz.client.event.RangeDownloadCompleteEvent;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.torrent.stream.DownloadPriorityConfig;
import tv.tz.torrent.stream.DownloadPriorityConfigContainer;
import tv.tz.torrent.stream.DownloadRange;

@Named
@Scope("prototype")
public class ClientTorrentStreamer extends TorrentStreamer implements AppEventListener {

    /**
     * Caps every chunk at the buffer size, which is why casting rangeLength to int in the loops
     * cannot overflow.
     */
    protected static final int STREAM_BUFFER_SIZE = 1024 * 1024;

    protected static final Logger log = LoggerFactory.getLogger(ClientTorrentStreamer.class);

    protected RandomAccessFile contentFile;
    protected byte[] buf;

    @Inject
    protected TorrentClient torrentClient;
    @Inject
    protected EventDispatcher eventDispatcher;
    @Inject
    protected DownloadPriorityConfigContainer downloadPriorityConfigContainer;

    /**
     * The range the streaming thread is waiting for right now, or null. handleAppEvent matches
     * events against it by object identity.
     */
    protected DownloadRange downloadRange;
    protected ClientStreamTask streamTask;


    @Override
    public void init(AbstractStreamTask task) throws Exception {
        streamTask = (ClientStreamTask) task;
        eventDispatcher.addListener(RangeDownloadCompleteEvent.class, this);
        String fileName = streamTask.getFileName();
        checkRelativeName(fileName);
        File file = new File(streamTask.getDownloadInfo().getParentFolder(), fileName);
        contentFile = new RandomAccessFile(file, "r");
        buf = new byte[STREAM_BUFFER_SIZE];
    }

    /**
     * normalize folds ".." steps first, so "a/../../x" becomes "../x" and is rejected, while
     * "a/b.mkv" passes. startsWith compares whole name elements, so a name such as "..x" is not
     * caught by it.
     */
    private static void checkRelativeName(String fileName) throws IOException {
        Path relative = Paths.get(fileName).normalize();
        if (relative.isAbsolute() || relative.getRoot() != null || relative.startsWith("..")) {
            throw new IOException("File name points outside the download folder: " + fileName);
        }
    }

    @Override
    public void handleAppEvent(AppEvent appEvent) {
        RangeDownloadCompleteEvent completeEvent = (RangeDownloadCompleteEvent) appEvent;
        DownloadRange downloadRange = completeEvent.getDownloadRange();
        if (downloadRange == this.downloadRange) {
            synchronized (downloadRange) {
                downloadRange.setReady(true);
                downloadRange.notify();
            }
        }
    }

    @Override
    public long getContentLength() throws IOException {
        return contentFile.length();
    }

    @Override
    public String getContentType() {
        // The same type is reported for every file, whatever its content.
        return "text/plain";
    }

    @Override
    public void stream(OutputStream outputStream, long offset, long length) throws IOException {
        long bytesLeft = length;
        while (bytesLeft > 0) {
            long rangeLength = Math.min(STREAM_BUFFER_SIZE, bytesLeft);
            DownloadPriorityConfig downloadPriorityConfig = downloadPriorityConfigContainer.getConfig(streamTask.getDownloadInfo().getId(), streamTask.getFileName());
            downloadRange = downloadPriorityConfig.addRange(offset, rangeLength);
            eventDispatcher.fireEvent(new RangeDownloadAddedEvent(this, downloadRange));
            // The loop re-checks ready under the lock, so spurious wakeups and ignored interrupts
            // just resume the wait.
            synchronized (downloadRange) {
                while (!downloadRange.isReady()) {
                    try {
                        downloadRange.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            log.debug("Range completed: offset={} length={}", offset, rangeLength);
            // The range is dropped from the priority config once it is complete, before the bytes
            // are read from disk.
            downloadPriorityConfigContainer.removeRange(downloadRange);
            downloadRange = null;
            contentFile.seek(offset);
            contentFile.readFully(buf, 0, (int) rangeLength);
            offset += rangeLength;
            try {
                outputStream.write(buf, 0, (int) rangeLength);
                bytesLeft -= rangeLength;
            } catch (IOException e) {
                log.info("Streaming closed by client. Streamed {} bytes.", length - bytesLeft);
                return;
            }
        }
        log.info("Sucessfully streamed {} bytes.", length);
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void streamRawTest(OutputStream outputStream, long offset, long length) throws IOException {
        long bytesLeft = length;
        while (bytesLeft > 0) {
            long rangeLength = Math.min(STREAM_BUFFER_SIZE, bytesLeft);
            contentFile.seek(offset);
            contentFile.readFully(buf, 0, (int) rangeLength);
            offset += rangeLength;
            try {
                outputStream.write(buf, 0, (int) rangeLength);
                bytesLeft -= rangeLength;
                log.info("Streamed {} bytes.", rangeLength);
            } catch (IOException e) {
                log.info("Streaming closed by client. Streamed {} bytes.", length - bytesLeft);
                return;
            }
        }
        log.info("Sucessfully streamed {} bytes.", length);
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void streamRaw(OutputStream outputStream, long offset, long length) throws IOException {
        contentFile.seek(offset);
        long bytesLeft = length;
        int read;
        while ((read = contentFile.read(buf)) > 0) {
            try {
                outputStream.write(buf, 0, (int) Math.min(read, bytesLeft));
                bytesLeft -= Math.min(read, bytesLeft);
                if (bytesLeft <= 0) break;
            } catch (IOException e) {
                log.info("Streaming closed by client. Streamed {} bytes.", length - bytesLeft);
                return;
            }
        }
        if (bytesLeft > 0) {
            log.error("Streaming error: EOF reached but {} bytes left to stream.", bytesLeft);
        } else {
            log.info("Sucessfully streamed {} bytes.", length);
        }
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void closeStream() {
        eventDispatcher.removeListener(RangeDownloadCompleteEvent.class, this);
        try {
            log.error("!!!!!!!!closeStream()");
            contentFile.close();
        } catch (IOException e) {
            log.error("Unable to close content file: ", e);
        }
        contentFile = null;
        buf = null;
    }
}
