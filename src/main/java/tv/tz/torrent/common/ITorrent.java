/*
 * Interface the client uses for torrent metainfo, for full torrents and magnet-only ones alike:
 * trackers, files, piece hashes and sizes, plus file selection and renaming, which change the
 * files in place.
 */
package tv.tz.torrent.common;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.tz.torrent.bcodec.InvalidBEncodingException;

/**
 * Torrent metainfo as the client sees it. Hex infohashes are upper case.
 */
public interface ITorrent {

	List<List<URI>> getAnnounceList();

	boolean isSeeder();

	/**
	 * Files are matched by path; null selects every file.
	 */
	void setSelectedFiles(Set<Torrent.TorrentFile> selectedFiles);

	List<Torrent.TorrentFile> getFiles();

	byte[] getEncoded();

	/**
	 * One relative path per file, after renaming.
	 */
	List<String> getFilenames();

	/**
	 * Keys are piece indexes; each value is a 20-byte hash that takes that piece's place in
	 * getPieces().
	 */
	void updateHashesToEncripted(Map<Integer, byte[]> newHashes) throws Exception;

	/**
	 * The concatenated 20-byte SHA-1 hashes of the pieces.
	 */
	byte[] getPieces() throws InvalidBEncodingException;

	/**
	 * Size of all files of the torrent.
	 */
	long getTotalSize();

	int getPieceLength() throws Exception;

	/**
	 * Entry i renames file i; a null entry marks the file ignored.
	 */
	void renameFiles(List<String> newFileNames);

	String getHexInfoHash();

	byte[] getInfoHash();

	/**
	 * Size of the wanted files.
	 */
	long getSize();

	int getPieceCount();
}
