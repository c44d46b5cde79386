/*
 * Supplies the parsed torrent for a share to DownloadFileStorage, loading the raw torrent bytes
 * through the injected ClientTorrentFactoryWrapper with the share's id. It is one named singleton
 * instance.
 */
package tv.tz.client.model;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.ClientTorrentFactoryWrapper;
import tv.tz.torrent.common.ITorrent;
import tv.tzf.anthology.data.Item;

@Named
@Singleton
public class ClientDownloadFileStorage extends DownloadFileStorage {

	@Inject
	private ClientTorrentFactoryWrapper torrentWrapper;

	@Override
	protected ITorrent getTorrent(byte[] torrentFile, Item share) throws IOException, NoSuchAlgorithmException {
		ITorrent torrent = torrentWrapper.load(torrentFile, false, share.getId());
		return torrent;
	}

}
