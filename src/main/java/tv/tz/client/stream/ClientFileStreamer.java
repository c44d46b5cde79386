/*
 * Streams a file that is already fully on disk. It reuses the chunked loop of
 * ClientTorrentStreamer but reads each chunk straight from contentFile instead of first
 * registering a download range and waiting for it.
 */
package tv.tz.client.stream;

import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

@Named
@Scope("prototype")
public class ClientFileStreamer extends ClientTorrentStreamer {

    // The file is already downloaded, so ranges are read straight from disk.
    @Override
    public void stream(OutputStream outputStream, long offset, long length) throws IOException {
        long bytesLeft = length;
        while (bytesLeft > 0) {
            long rangeLength = Math.min(STREAM_BUFFER_SIZE, bytesLeft);
            log.debug("Range completed: offset={} length={}", offset, rangeLength);
            // With the field null, handleAppEvent never matches a completion event for this
            // streamer.
            downloadRange = null;
            contentFile.seek(offset);
            // If the file is shorter than offset plus rangeLength, the IOException from readFully
            // leaves the method, unlike a failed write.
            contentFile.readFully(buf, 0, (int) rangeLength);
            offset += rangeLength;
            // A failed write is taken as the client having gone away, and the method returns
            // without flushing or closing the output stream.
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

}
