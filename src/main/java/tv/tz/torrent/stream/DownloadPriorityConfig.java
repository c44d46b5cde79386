/*
 * Holds the byte ranges requested for one file of one download, re-sorted after each insert and
 * guarded by the object's lock.
 */
package tv.tz.torrent.stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadPriorityConfig {
	private final Long downloadId;
	private final String fileName;

	private List<DownloadRange> rangeList = new ArrayList<DownloadRange>();

	public DownloadPriorityConfig(Long downloadId, String fileName) {
		super();
		this.downloadId = downloadId;
		this.fileName = fileName;
	}

	public synchronized List<DownloadRange> getRangeList() {
		// Returns a read-only snapshot, so callers can iterate while ranges change.
		return Collections.unmodifiableList(new ArrayList<DownloadRange>(
				rangeList));
	}

	public String getFileName() {
		return fileName;
	}

	public Long getDownloadId() {
		return downloadId;
	}

	public String getKey() {
		return KEY(downloadId, fileName);
	}

	/**
	 * Plain concatenation: download 42 and file "a.mkv" give "42a.mkv".
	 */
	public static String KEY(Long contentId, String fileName) {
		return contentId + fileName;
	}

	public synchronized void addRanges(List<DownloadRange> rangeList) {
		this.rangeList.addAll(rangeList);
		// Sorting uses DownloadRange's natural order, so the list stays ordered after every
		// addition.
		Collections.sort(this.rangeList);
	}

	protected synchronized DownloadRange addRange(DownloadRange range) {
		rangeList.add(range);
		Collections.sort(rangeList);
		return range;
	}

	public synchronized DownloadRange addRange(long offset, long length) {
		return addRange(new DownloadRange(this, offset, length));
	}

	public synchronized void removeRange(DownloadRange downloadRange) {
		// Removes the first range equal to the given one.
		rangeList.remove(downloadRange);
	}

	public synchronized int size() {
		return rangeList.size();
	}
}
