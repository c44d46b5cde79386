/*
 * Holds one file picked from a torrent share: the share id, the file's index in the torrent, a
 * separately set length and the torrent's file entry, whose file name is used both as the display
 * name and as the string form.
 */
package tv.tz.client.stream;

import tv.tz.torrent.common.Torrent;

public class ChoiseFile {
    private Long shareId;
    private long fileIndex;
    /**
     * Not set by the constructor, so it stays 0 until setLenght is called.
     */
    private long lenght;
    private Torrent.TorrentFile torrentFile;

    public ChoiseFile(Long shareId, Torrent.TorrentFile torrentFile, long fileIndex) {
        this.shareId = shareId;
        this.torrentFile = torrentFile;
        this.fileIndex = fileIndex;
    }

    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    /**
     * Reads the name through torrentFile.file, so the entry passed to the constructor must be
     * non-null.
     */
    public String getName() {
        return torrentFile.file.getName();
    }

    public long getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(long fileIndex) {
        this.fileIndex = fileIndex;
    }

    public long getLenght() {
        return lenght;
    }

    public void setLenght(long lenght) {
        this.lenght = lenght;
    }

    public Torrent.TorrentFile getTorrentFile() {
        return torrentFile;
    }

    @Override
    public String toString() {
        return torrentFile.file.getName();
    }
}
