/*
 * Holds one offset and length in a file plus a ready flag, and sorts by offset.
 */
package tv.tz.torrent.stream;

/**
 * A byte range of a file that the streamer wants downloaded first. The range object is also the
 * monitor the streamer waits on until the range is ready.
 */
public class DownloadRange implements Comparable<DownloadRange> {

	private final DownloadPriorityConfig parent;
	private final long offset;
	private final long length;
	/**
	 * volatile so a thread waiting on the range sees a ready set by another thread.
	 */
	private volatile boolean ready;

	public DownloadRange(DownloadPriorityConfig parent, long offset, long length) {
		this.parent = parent;
		this.offset = offset;
		this.length = length;
	}

	public DownloadPriorityConfig getParent() {
		return parent;
	}

	/** Offset within the file. */
	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/** By offset in the file. */
	@Override
	public int compareTo(DownloadRange other) {
		// Length is ignored: ranges at the same offset compare as 0 whatever their lengths.
		return Long.compare(offset, other.offset);
	}

	@Override
	public String toString() {
		return "DownloadRange [" + offset + "+" + length + "]";
	}
}
