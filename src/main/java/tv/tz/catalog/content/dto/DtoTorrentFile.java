/*
 * Carries the raw bytes of a torrent file for one content id, together with a boolean flag, and
 * provides a toString for log output.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.Arrays;

public class DtoTorrentFile implements Serializable {

	private static final long	serialVersionUID	= 8236686587451583529L;

	/**
	 * This is a primitive long, so an unset id reads as 0 rather than null.
	 */
	private long				contentId;

	/**
	 * The array is stored and returned without copying, so writing into it after setTorrentFile
	 * changes this object's content.
	 */
	private byte[]				torrentFile;

	private boolean				authoDowloading;

	/**
	 * @return the contentId
	 */
	public long getContentId() {
		return contentId;
	}

	/**
	 * @param contentId
	 *            the contentId to set
	 */
	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	/**
	 * @return the torrentFile
	 */
	public byte[] getTorrentFile() {
		return torrentFile;
	}

	/**
	 * @param torrentFile
	 *            the torrentFile to set
	 */
	public void setTorrentFile(byte[] torrentFile) {
		this.torrentFile = torrentFile;
	}

	public boolean isAuthoDowloading() {
		return authoDowloading;
	}

	public void setAuthoDowloading(boolean authoDowloading) {
		this.authoDowloading = authoDowloading;
	}

	/**
	 * Prints every byte as a signed decimal through Arrays.toString, for example [100, -4, 58], so
	 * the output grows with the file size. A null array prints as null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DtoTorrentFile [contentId=");
		builder.append(contentId);
		builder.append(", torrentFile=");
		builder.append(Arrays.toString(torrentFile));
		builder.append(", authoDowloading=");
		builder.append(authoDowloading);
		builder.append("]");
		return builder.toString();
	}
}
