/*
 * Pairs a share id with a torrent file entry so both travel together, with only getters and
 * setters.
 */
package tv.tz.client.view;

import tv.tz.torrent.common.Torrent;

public class TorrentFileNode {

	private Long shareId;
	private Torrent.TorrentFile torrentFile;

	public TorrentFileNode(Long shareId, Torrent.TorrentFile file) {
		this.shareId = shareId;
		this.torrentFile = file;
	}

	public Long getShareId() {
		return shareId;
	}

	public void setShareId(Long shareId) {
		this.shareId = shareId;
	}

	public Torrent.TorrentFile getTorrentFile() {
		return torrentFile;
	}

	public void setTorrentFile(Torrent.TorrentFile torrentFile) {
		this.torrentFile = torrentFile;
	}

}
