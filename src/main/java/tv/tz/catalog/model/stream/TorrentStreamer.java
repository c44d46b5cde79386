/*
 * Base for objects that copy a byte range of an open content file to an output stream. Subclasses
 * set contentFile and buf in init and implement stream, which can use either raw helper to copy in
 * chunks through buf and then flush and close the output. closeStream closes the file and drops
 * both references, so the same object cannot stream again afterwards.
 */
package tv.tz.catalog.model.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TorrentStreamer {

	/**
	 * 1 MiB; streamRawTest reads up to this many bytes in each step, so buf must be at least this
	 * long.
	 */
	protected static final int STREAM_BUFFER_SIZE = 1024 * 1024;

	protected static final Logger log = LoggerFactory.getLogger(TorrentStreamer.class);

	protected RandomAccessFile contentFile;

	protected byte[] buf;

	public abstract void init(AbstractStreamTask streamTask) throws Exception;

	public long getContentLength() throws IOException {
		return this.contentFile.length();
	}

	public String getContentType() {
		return "text/plain";
	}

	public abstract void stream(OutputStream outputStream, long offset, long length) throws IOException;

	public void streamRawTest(final OutputStream outputStream, long offset, final long length) throws IOException {
		long bytesLeft = length;
		while (bytesLeft > 0) {
			final long rangeLength = Math.min(STREAM_BUFFER_SIZE, bytesLeft);
			this.contentFile.seek(offset);
			// If the file ends before the range does, readFully throws EOFException, which leaves
			// the method because only write errors are caught.
			this.contentFile.readFully(this.buf, 0, (int) rangeLength);
			offset += rangeLength;
			try {
				outputStream.write(this.buf, 0, (int) rangeLength);
				bytesLeft -= rangeLength;
				log.info("Streamed {} bytes.", rangeLength);
			} catch (final IOException e) {
				log.info("Streaming closed by client. Streamed {} bytes.", length - bytesLeft);
				return;
			}

		}
		log.info("Sucessfully streamed {} bytes.", length);
		try {
			outputStream.flush();
			outputStream.close();
		} catch (final IOException e) {
			// ignore
		}
	}

	public void streamRaw(final OutputStream outputStream, final long offset, final long length) throws IOException {
		this.contentFile.seek(offset);

		int read;
		long bytesLeft = length;
		// Each pass reads up to buf.length bytes and writes only what is still owed, e.g. 300
		// bytes left after a full read writes 300 and stops; a read of 0 or end of file ends the
		// loop with bytes still left.
		while ((read = this.contentFile.read(this.buf)) > 0) {
			try {
				outputStream.write(this.buf, 0, (int) Math.min(read, bytesLeft));
				bytesLeft -= Math.min(read, bytesLeft);
				if (bytesLeft <= 0L) {
					break;
				}
			} catch (final IOException e) {
				log.info("Streaming closed by client. Streamed {} bytes.", length - bytesLeft);
				return;
			}
		}
		if (bytesLeft > 0L) {
			log.error("Streaming error: EOF reached but {} bytes left to stream.", bytesLeft);
		} else {
			log.info("Sucessfully streamed {} bytes.", length);
		}
		try {
			outputStream.flush();
			outputStream.close();
		} catch (final IOException e) {
			// ignore
		}
	}

	public void closeStream() {
		try {
			log.error("!!!!!!!!closeStream()");
			this.contentFile.close();
		} catch (final IOException e) {
			log.error("Unable to close content file: ", e);
		}

		this.contentFile = null;
		this.buf = null;
	}

}
