/*
 * Read-only view of a torrent's transfer counters, piece count, completion state, sizes, and info
 * hash in raw and hex form.
 */
package tv.tz.torrent.client;

public interface ITorrentInfo {

	public long getDownloaded();
	
	public long getUploaded();
	
	public long getLeft();
	
	public int getPieceCount();

	public boolean isComplete();

	public String getHexInfoHash();
	
	public byte[] getInfoHash();
	
	public long getSize();
	
	public long getCompletedSize();
}
