/*
 * Holds a parsed .torrent: init() decodes the bencoded bytes, re-encodes the info dictionary to
 * take its SHA-1 infohash, and builds the file list and tracker tiers from it. File selection and
 * renaming then change the shared TorrentFile objects in place, which getSize() and getFilenames()
 * read. Piece data is read from the decoded info map on each call, and the static hex and SHA-1
 * helpers serve the rest of the client.
 */
package tv.tz.torrent.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.bcodec.BDecoder;
import tv.tz.torrent.bcodec.BEValue;
import tv.tz.torrent.bcodec.BEncoder;
import tv.tz.torrent.bcodec.InvalidBEncodingException;

/**
 * Torrent metainfo: the decoded .torrent data, its SHA-1 infohash, the files and the trackers.
 */
public class Torrent implements ITorrent {

	private static final Logger log = LoggerFactory.getLogger(Torrent.class);

	/**
	 * Upper-case digits, so every hex infohash and peer id is upper case.
	 */
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * One file of the torrent. Two files are equal when their paths are.
	 */
	public static class TorrentFile {

		public File file;
		public long size;
		private boolean wanted = true;
		private boolean wantToDelete;
		private boolean ignored;

		public TorrentFile(File file, long size) {
			this.file = file;
			this.size = size;
		}

		public boolean isWanted() {
			return wanted;
		}

		public void setWanted(boolean wanted) {
			this.wanted = wanted;
		}

		public boolean isWantToDelete() {
			return wantToDelete;
		}

		public void setWantToDelete(boolean wantToDelete) {
			this.wantToDelete = wantToDelete;
		}

		public boolean isIgnored() {
			return ignored;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof TorrentFile)) {
				return false;
			}
			TorrentFile other = (TorrentFile) o;
			// Only the path counts, so a selection built from new TorrentFile objects matches the
			// torrent's own files.
			return file == null ? other.file == null : file.equals(other.file);
		}

		@Override
		public int hashCode() {
			return file == null ? 0 : file.hashCode();
		}

		@Override
		public String toString() {
			return file + " (" + size + ")";
		}
	}

	protected byte[] encoded;
	protected Map<String, BEValue> decoded;
	protected Map<String, BEValue> decoded_info;
	protected byte[] info_hash;
	protected String hex_info_hash;
	protected List<TorrentFile> files;
	/** null means every file. */
	protected Set<TorrentFile> selectedFiles;
	protected List<List<URI>> trackers;
	protected String name;
	protected boolean seeder;

	protected Torrent() {
	}

	/**
	 * Parses the metainfo and computes the infohash, the SHA-1 of the bencoded info dictionary.
	 */
	protected void init(byte[] meta, boolean seeder) throws IOException, NoSuchAlgorithmException {
		this.encoded = meta;
		this.seeder = seeder;
		this.decoded = BDecoder.bdecode(meta).getMap();
		BEValue info = decoded.get("info");
		if (info == null) {
			throw new InvalidBEncodingException("Torrent has no info dictionary");
		}
		this.decoded_info = info.getMap();

		// The hash is taken over the re-encoded info map, not over a slice of meta.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BEncoder.bencode(decoded_info, out);
		this.info_hash = hash(out.toByteArray());
		this.hex_info_hash = byteArrayToHexString(info_hash);

		// name is required, as are path and length in every file entry: a missing key makes get
		// return null and the call throw.
		this.name = decoded_info.get("name").getString();
		this.files = new ArrayList<TorrentFile>();
		if (decoded_info.containsKey("files")) {
			for (BEValue fileValue : decoded_info.get("files").getList()) {
				Map<String, BEValue> fileInfo = fileValue.getMap();
				// Multi-file paths start with the torrent name: name Show and path [s1, ep1.mkv]
				// give Show/s1/ep1.mkv; a single-file torrent's path is just the name.
				File path = new File(name);
				for (BEValue element : fileInfo.get("path").getList()) {
					path = new File(path, element.getString());
				}
				files.add(new TorrentFile(path, fileInfo.get("length").getLong()));
			}
		} else {
			files.add(new TorrentFile(new File(name), decoded_info.get("length").getLong()));
		}

		this.trackers = new ArrayList<List<URI>>();
		// announce-list wins over announce; invalid URIs are skipped and tiers left empty are
		// dropped, so a torrent with neither key has no trackers.
		if (decoded.containsKey("announce-list")) {
			for (BEValue tier : decoded.get("announce-list").getList()) {
				List<URI> tierUris = new ArrayList<URI>();
				for (BEValue tracker : tier.getList()) {
					addTracker(tierUris, tracker.getString());
				}
				if (!tierUris.isEmpty()) {
					trackers.add(tierUris);
				}
			}
		} else if (decoded.containsKey("announce")) {
			List<URI> tier = new ArrayList<URI>();
			addTracker(tier, decoded.get("announce").getString());
			if (!tier.isEmpty()) {
				trackers.add(tier);
			}
		}
	}

	private static void addTracker(List<URI> tier, String tracker) {
		try {
			tier.add(new URI(tracker));
		} catch (URISyntaxException e) {
			log.warn("Skipping invalid tracker URI {}", tracker);
		}
	}

	@Override
	public List<List<URI>> getAnnounceList() {
		return trackers;
	}

	@Override
	public boolean isSeeder() {
		return seeder;
	}

	/**
	 * Each file of the torrent takes the wanted and delete flags of its match in the selection;
	 * files not in the selection are unwanted. A null selection wants every file.
	 */
	@Override
	public void setSelectedFiles(Set<TorrentFile> selectedFiles) {
		this.selectedFiles = selectedFiles;
		// Each file's match is found by a linear search over the selection by path. E.g. a
		// selection holding only Show/ep1 with wanted false leaves every file unwanted; with
		// wanted true only Show/ep1 is wanted.
		for (TorrentFile file : files) {
			TorrentFile selected = null;
			if (selectedFiles != null) {
				for (TorrentFile candidate : selectedFiles) {
					if (candidate.equals(file)) {
						selected = candidate;
						break;
					}
				}
			}
			file.setWanted(selectedFiles == null || (selected != null && selected.isWanted()));
			file.setWantToDelete(selected != null && selected.isWantToDelete());
		}
	}

	@Override
	public List<TorrentFile> getFiles() {
		return files;
	}

	@Override
	public byte[] getEncoded() {
		return encoded;
	}

	@Override
	public List<String> getFilenames() {
		List<String> names = new ArrayList<String>(files.size());
		for (TorrentFile file : files) {
			names.add(file.file.getPath());
		}
		return names;
	}

	/**
	 * Replaces the hashes of the given pieces in place; the infohash stays as it was.
	 */
	@Override
	public void updateHashesToEncripted(Map<Integer, byte[]> newHashes) throws Exception {
		// Hash i sits at bytes i*20 to i*20+19, so key 3 writes bytes 60 to 79 from the first 20
		// bytes of its value.
		byte[] pieces = getPieces();
		for (Map.Entry<Integer, byte[]> entry : newHashes.entrySet()) {
			System.arraycopy(entry.getValue(), 0, pieces, entry.getKey() * 20, 20);
		}
	}

	@Override
	public byte[] getPieces() throws InvalidBEncodingException {
		return decoded_info.get("pieces").getBytes();
	}

	@Override
	public long getTotalSize() {
		long size = 0;
		for (TorrentFile file : files) {
			size += file.size;
		}
		return size;
	}

	@Override
	public int getPieceLength() throws Exception {
		return decoded_info.get("piece length").getInt();
	}

	@Override
	public void renameFiles(List<String> newFileNames) {
		// Entries pair with files by index and extras on either side are ignored; a new name
		// replaces the whole path, torrent-name prefix included, while a null entry keeps the old
		// path and marks the file ignored.
		if (newFileNames == null) {
			return;
		}
		for (int i = 0; i < newFileNames.size() && i < files.size(); i++) {
			String newName = newFileNames.get(i);
			if (newName == null) {
				files.get(i).ignored = true;
			} else {
				files.get(i).file = new File(newName);
			}
		}
	}

	@Override
	public String getHexInfoHash() {
		return hex_info_hash;
	}

	@Override
	public byte[] getInfoHash() {
		return info_hash;
	}

	@Override
	public long getSize() {
		long size = 0;
		for (TorrentFile file : files) {
			if (file.isWanted()) {
				size += file.size;
			}
		}
		return size;
	}

	@Override
	public int getPieceCount() {
		try {
			// One 20-byte hash per piece, so 2000 bytes of pieces give 100; a decoding failure
			// counts as 0 pieces.
			return getPieces().length / 20;
		} catch (InvalidBEncodingException e) {
			return 0;
		}
	}

	public String getName() {
		return name;
	}

	/** Pieces are hashed on one thread. */
	public int getHashingThreadsCount() {
		return 1;
	}

	@Override
	public String toString() {
		return name + " [" + hex_info_hash + "]";
	}

	public static String byteArrayToHexString(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The sign-extended shift is masked to 4 bits: byte -85 gives indexes 10 and 11, that
			// is "AB".
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	public static byte[] hexToByteArray(String s) {
		// Two digits per byte, either case; with an odd length the last digit is dropped, so
		// "0aFF" gives bytes 10 and -1.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	public static byte[] hash(byte[] data) throws NoSuchAlgorithmException {
		return hash(data, 0, data.length);
	}

	public static byte[] hash(byte[] data, int offset, int length) throws NoSuchAlgorithmException {
		// A new digest per call, so the static helpers share no state across threads.
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(data, offset, length);
		return md.digest();
	}
}
