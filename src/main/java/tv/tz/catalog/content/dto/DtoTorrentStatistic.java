/*
 * Serializable report of one download's transfer over a time window; all counters are primitives,
 * so unset ones read 0.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Traffic of one download between timeFrom and timeTo (UTC milliseconds), in bytes.
 */
public class DtoTorrentStatistic implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long downloadInfoId;
	private long timeFrom;
	/**
	 * Nothing here checks that timeTo comes after timeFrom; e.g. 60000 to 120000 covers one
	 * minute.
	 */
	private long timeTo;
	private long downloaded;
	/**
	 * Byte counts are long, so totals past 2 GiB do not overflow.
	 */
	private long uploaded;
	private boolean seed;
	/**
	 * InetAddress is itself Serializable, so the client address travels inside the object.
	 */
	private InetAddress clientIp;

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

	public InetAddress getClientIp() {
		return clientIp;
	}

	public void setClientIp(InetAddress clientIp) {
		this.clientIp = clientIp;
	}
}
