/*
 * Plain holder of one download's traffic figures over one interval, set and read only through
 * accessors. It checks nothing, so timeFrom and timeTo are accepted in any order.
 */
package tv.tz.client.torrent.statistic;

/**
 * Traffic of one download over the interval from timeFrom to timeTo (UTC milliseconds).
 */
public class TorrentStatistic {

	/**
	 * Boxed, so it stays null until set, while the times, counters and seed flag start at 0 and
	 * false.
	 */
	private Long downloadInfoId;
	private long timeFrom;
	private long timeTo;
	private long downloaded;
	private long uploaded;
	private boolean seed;

	public Long getDownloadInfoId() {
		return downloadInfoId;
	}

	public void setDownloadInfoId(Long downloadInfoId) {
		this.downloadInfoId = downloadInfoId;
	}

	public long getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(long timeFrom) {
		this.timeFrom = timeFrom;
	}

	public long getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(long timeTo) {
		this.timeTo = timeTo;
	}

	public long getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}

	public long getUploaded() {
		return uploaded;
	}

	public void setUploaded(long uploaded) {
		this.uploaded = uploaded;
	}

	public boolean isSeed() {
		return seed;
	}

	public void setSeed(boolean seed) {
		this.seed = seed;
	}
}
