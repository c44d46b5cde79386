/*
 * Turns bytes into an ITorrent, picking MagnetTorrent when the top-level dictionary has a magnet
 * key and a parsed Torrent otherwise. create() builds an info dictionary from local files, hashes
 * them into 512 KiB pieces with hashPieces, wraps it with announce and creation data, bencodes it
 * and sends the bytes back through load() as a seeding torrent.
 */
package tv.tz.torrent.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.bcodec.BDecoder;
import tv.tz.torrent.bcodec.BEValue;
import tv.tz.torrent.bcodec.BEncoder;
import tv.tz.torrent.common.protocol.MagnetTorrent;

/**
 * Loads torrents from their metainfo bytes and builds new ones from local files.
 */
@Named
@Singleton
public class TorrentFactory {

	private static final Logger log = LoggerFactory.getLogger(TorrentFactory.class);

	/** Equal to the engine's block size, so a piece goes in one request. */
	public static final int PIECE_LENGTH = 512 * 1024;

	/**
	 * A {"magnet": link} dictionary, as MagnetTorrent.getEncoded() writes it, loads as a
	 * MagnetTorrent.
	 */
	public static ITorrent load(byte[] data, boolean seeder) throws IOException, NoSuchAlgorithmException {
		BEValue magnet = BDecoder.bdecode(data).getMap().get("magnet");
		if (magnet != null) {
			try {
				// A malformed link surfaces as an IOException, so callers handle one failure type.
				return new MagnetTorrent(magnet.getString());
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
		Torrent torrent = new Torrent();
		torrent.init(data, seeder);
		return torrent;
	}

	/**
	 * Hashes the files into a new torrent named after source. With files null, source itself is
	 * the single file; otherwise the files lie under the folder source and keep their paths
	 * relative to it. The listener hears the bytes hashed so far after every piece.
	 */
	public ITorrent create(File source, List<File> files, URI announce, String createdBy,
			TorrentStateChangedListener listener) throws IOException, NoSuchAlgorithmException {
		List<File> sources = files == null ? Collections.singletonList(source) : files;
		long total = 0;
		for (File file : sources) {
			// Lengths are read here for logging and as the listener's total; the info entries read
			// them again.
			total += file.length();
		}
		log.info("Creating torrent for {} ({} bytes in {} file(s))", source, total, sources.size());

		Map<String, BEValue> info = new HashMap<String, BEValue>();
		info.put("name", new BEValue(source.getName()));
		info.put("piece length", new BEValue(PIECE_LENGTH));
		if (files == null) {
			info.put("length", new BEValue(source.length()));
		} else {
			List<BEValue> fileList = new ArrayList<BEValue>();
			// Paths are made relative to source: source /data/Show and file /data/Show/s1/ep1.mkv
			// give path [s1, ep1.mkv], which Torrent.init later prefixes with the name Show.
			URI base = source.toURI();
			for (File file : files) {
				Map<String, BEValue> fileInfo = new HashMap<String, BEValue>();
				fileInfo.put("length", new BEValue(file.length()));
				List<BEValue> path = new ArrayList<BEValue>();
				for (String element : base.relativize(file.toURI()).getPath().split("/")) {
					path.add(new BEValue(element));
				}
				fileInfo.put("path", new BEValue(path));
				fileList.add(new BEValue(fileInfo));
			}
			info.put("files", new BEValue(fileList));
		}
		// sources has the order of files, so the pieces run through the files in the same order
		// the file list names them.
		info.put("pieces", new BEValue(hashPieces(sources, total, listener)));

		Map<String, BEValue> meta = new HashMap<String, BEValue>();
		meta.put("announce", new BEValue(announce.toString()));
		if (createdBy != null) {
			meta.put("created by", new BEValue(createdBy));
		}
		// Seconds since the epoch.
		meta.put("creation date", new BEValue(System.currentTimeMillis() / 1000));
		meta.put("info", new BEValue(info));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BEncoder.bencode(meta, out);
		// Reloading the bytes computes the infohash just as for a loaded .torrent, and marks the
		// result as seeding.
		return load(out.toByteArray(), true);
	}

	/**
	 * SHA-1 of each piece of the files read back to back.
	 */
	private static byte[] hashPieces(List<File> files, long total, TorrentStateChangedListener listener)
			throws IOException, NoSuchAlgorithmException {
		ByteArrayOutputStream hashes = new ByteArrayOutputStream();
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// inPiece carries over between files, so a piece may span a file boundary.
		byte[] buffer = new byte[PIECE_LENGTH];
		int inPiece = 0;
		long done = 0;
		for (File file : files) {
			InputStream in = new FileInputStream(file);
			try {
				int read;
				// Each read asks for at most the room left in the piece, which is at least 1, so
				// -1 at end of file ends the loop. E.g. files of 300 KiB and 400 KiB: the first
				// piece is 300 KiB plus 212 KiB, the last 188 KiB is hashed after the loop, giving
				// 2 hashes, 40 bytes.
				while ((read = in.read(buffer, inPiece, PIECE_LENGTH - inPiece)) > 0) {
					inPiece += read;
					if (inPiece == PIECE_LENGTH) {
						md.update(buffer, 0, inPiece);
						// digest() also resets md for the next piece.
						hashes.write(md.digest());
						done += inPiece;
						inPiece = 0;
						if (listener != null) {
							listener.torrentFileCasheInProgress(total, done);
						}
					}
				}
			} finally {
				in.close();
			}
		}
		// The last, shorter piece; nothing is added when the total is a multiple of 512 KiB, and
		// empty input gives no hashes.
		if (inPiece > 0) {
			md.update(buffer, 0, inPiece);
			hashes.write(md.digest());
			done += inPiece;
			if (listener != null) {
				listener.torrentFileCasheInProgress(total, done);
			}
		}
		return hashes.toByteArray();
	}
}
