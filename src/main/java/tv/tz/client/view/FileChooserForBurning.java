/*
 * Builds a file-selection tree for choosing torrent files to burn to disc. The first constructor
 * builds the tree either from every file listed in each torrent or, when downloaded files are
 * given, from their relative paths under a parent folder, with sizes read from disk. Leaves carry
 * the share id and a TorrentFile, and selections come back as a map from share id to files. When
 * the parent chooser reports no selection, getSelectedFiles falls back to every torrent file or to
 * the downloaded set.
 */
package tv.tz.client.view;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent;

public class FileChooserForBurning extends MainFileChooser
{

    private static final long serialVersionUID = 78657312976652481L;

    /**
     * Returned as the downloaded files from getDownloadedFiles; it is set only by the first
     * constructor.
     */
    private MultiValueHashMap<Long, File> selectedFilesForBurning;
    private Map<Long, ITorrent> torrent;
    private String parentFolder;

    public FileChooserForBurning(Map<Long, ITorrent> torrents, String parentFolder, MultiValueHashMap<Long, File> downloaded,
            MultiValueHashMap<Long, File> selectedFilesForBurning, JLabel selectedSize, JButton enable) throws NoSuchAlgorithmException,
            IOException {
        super(selectedSize, downloaded, enable);
        this.torrent = torrents;
        this.parentFolder = parentFolder;
        this.selectedFilesForBurning = selectedFilesForBurning;
        TorrentFilesTree files;

        // With no downloaded map, every file of every torrent becomes a node under its share id.
        if (downloaded == null) {
            List<TorrentFileNode> list = new ArrayList<TorrentFileNode>();
            for (Long shareId : torrent.keySet()) {
                ITorrent iTorrent = torrent.get(shareId);
                for (Torrent.TorrentFile torrentFile : iTorrent.getFiles()) {
                    list.add(new TorrentFileNode(shareId, torrentFile));
                }
            }
            files = buildFilesTree(list);
        }
        else {
            files = buildFilesTreeFromFiles(parentFolder, downloaded);
        }
        buildTreeWindow(selectedSize, files, false);
    }

    /**
     * Leaves parentFolder and selectedFilesForBurning unset, so getDownloadedFiles returns null
     * for choosers built this way.
     */
    public FileChooserForBurning(Map<Long, ITorrent> torrents, MultiValueHashMap<Long, File> downloaded, JLabel selectedSize, JButton enable)
            throws NoSuchAlgorithmException, IOException {
        super(torrents, downloaded, selectedSize, enable, false);
        this.torrent = torrents;
    }

    @Override
    protected MultiValueHashMap<Long, File> getDownloadedFiles() {
        return selectedFilesForBurning;
    }

    /**
     * Each relative path is split into components and walked down from the root, creating nodes as
     * needed; for "Movie/a.avi" the leaf a.avi sits under Movie and gets shareId and a TorrentFile
     * whose size is the length of parentFolder/Movie/a.avi.
     */
    protected TorrentFilesTree buildFilesTreeFromFiles(String parentFolder, MultiValueHashMap<Long, File> array) {
        TorrentFilesTree forest = new TorrentFilesTree("Раздача", null);
        TorrentFilesTree root = forest;
        TorrentFilesTree current;
        for (Long shareId : array.keySet()) {
            current = root;
            Collection<File> files = array.values(shareId);
            for (File file : files) {
                // The separator is quoted because on Windows a backslash would otherwise act as a
                // regex escape.
                String[] split = file.getPath().split(Pattern.quote(File.separator));
                for (int i = 0; i < split.length; i++) {
                    current = current.child(split[i]);

                    if (i == split.length - 1) {
                        Torrent.TorrentFile torrentFile = new Torrent.TorrentFile(file, new File(parentFolder, file.getPath()).length());
                        current.setTorrentFile(torrentFile);
                        current.setData(shareId);
                    }
                }
                // Resets to the root so the next file's path starts from the top of the tree.
                current = root;
            }
        }
        return forest;
    }

    @Override
    public MultiValueHashMap<Long, File> getSelectedFiles() {
        MultiValueHashMap<Long, File> selectedFilesList = super.getSelectedFiles();

        // With no selection from the parent, the fallback is every file of every torrent when
        // downloadedFiles is null, otherwise downloadedFiles itself; with an empty torrent map the
        // result stays null.
        if (selectedFilesList == null) {
            if (downloadedFiles == null) {
                for (Long shareId : torrent.keySet()) {
                    List<Torrent.TorrentFile> files = torrent.get(shareId).getFiles();
                    if (selectedFilesList == null)
                        selectedFilesList = new MultiValueHashMap<Long, File>();
                    for (Torrent.TorrentFile torrentFile : files)
                        selectedFilesList.put(shareId, torrentFile.file);
                }
            }
            else
                selectedFilesList = downloadedFiles;
        }

        return selectedFilesList;
    }
}
