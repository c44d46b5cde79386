/*
 * An immutable snapshot of a torrent's transfer counters, completion state and info hash, exposed
 * through ITorrentInfo. It can be built from raw values or copied from a live ITorrentInfo. Each
 * constructor fills the info hash in both the byte and hex forms.
 */
package tv.tz.torrent.client;

import tv.tz.torrent.common.Torrent;

public class TorrentStub implements ITorrentInfo {

    protected final long downloaded;
    protected final long uploaded;
    protected final long left;
    protected final int pieceCount;
    protected final boolean complete;
    protected final String hexInfoHash;
    protected final byte[] infoHash;
    protected final long size;
    protected final long completedSize;

    /**
     * Built from a byte hash: downloaded, uploaded, size and completedSize start at zero, complete
     * is true only when left is 0, and the hex form is derived with Torrent.byteArrayToHexString.
     */
    public TorrentStub(long left, int pieceCount, byte[] infoHash) {
        super();
        this.left = left;
        this.pieceCount = pieceCount;
        this.infoHash = infoHash;
        this.downloaded = 0L;
        this.uploaded = 0L;
        this.complete = left == 0;
        this.size = 0;
        this.completedSize = 0L;
        this.hexInfoHash = Torrent.byteArrayToHexString(infoHash);
    }

    /**
     * Reads every getter of the source once, so later changes to the source's counters are not
     * seen; the info hash array is stored as returned, without copying here.
     */
    public TorrentStub(ITorrentInfo sharedTorrent) {
        this.downloaded = sharedTorrent.getDownloaded();
        this.uploaded = sharedTorrent.getUploaded();
        this.left = sharedTorrent.getLeft();
        this.pieceCount = sharedTorrent.getPieceCount();
        this.complete = sharedTorrent.isComplete();
        this.hexInfoHash = sharedTorrent.getHexInfoHash();
        this.infoHash = sharedTorrent.getInfoHash();
        this.size = sharedTorrent.getSize();
        this.completedSize = sharedTorrent.getCompletedSize();
    }

    /**
     * Built from a hex hash, which Torrent.hexToByteArray turns into the byte form; the int left
     * is widened to long, and complete is again true only when left is 0.
     */
    public TorrentStub(int left, int pieceCount, String hexInfoHash) {
        super();
        this.left = left;
        this.pieceCount = pieceCount;
        this.hexInfoHash = hexInfoHash;
        this.infoHash = Torrent.hexToByteArray(hexInfoHash);
        this.downloaded = 0L;
        this.uploaded = 0L;
        this.complete = left == 0;
        this.size = 0L;
        this.completedSize = 0L;
    }

    @Override
    public long getDownloaded() {
        return downloaded;
    }

    @Override
    public long getUploaded() {
        return uploaded;
    }

    @Override
    public long getLeft() {
        return left;
    }

    @Override
    public int getPieceCount() {
        return pieceCount;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public String getHexInfoHash() {
        return hexInfoHash;
    }

    @Override
    public byte[] getInfoHash() {
        return infoHash;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getCompletedSize() {
        return completedSize;
    }

}
