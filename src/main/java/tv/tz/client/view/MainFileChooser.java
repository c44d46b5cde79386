/*
 * Builds a check box tree from the files of one or more torrents, keyed by share id, with each
 * node's check state kept in a FileEntry. File paths are split into a TorrentFilesTree and sizes
 * are summed bottom up. Each leaf then takes its state from the downloaded files, and each
 * folder's state is derived from its children. Every change sets leaf states first, then
 * recomputes the folders from the root, then refreshes the size label, the OK button and the tree.
 * Before a tree is built, the public methods do nothing or return empty results.
 */
package tv.tz.client.view;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.ViewBites;

/**
 * Check box tree of the files of one or more torrents. A click on a file toggles it, a click on a
 * folder selects or deselects everything under it; a folder shows as partly selected while only
 * some of its files are. Files already downloaded start selected (all files when nothing is
 * downloaded yet) and, with disableSelected, cannot be deselected. The size label and the OK
 * button follow the selection.
 */
public class MainFileChooser extends JPanel {

	private static final long serialVersionUID = -2262738585771036112L;

	/**
	 * Maps a share id to the files already downloaded. Null makes every file count as downloaded,
	 * so the tree starts fully selected.
	 */
	protected MultiValueHashMap<Long, File> downloadedFiles;

	private JLabel selectedSize;
	private JButton enable;
	private JTree tree;
	private DefaultMutableTreeNode rootNode;

	/**
	 * Builds nothing yet; a subclass makes the tree with buildFilesTree and buildTreeWindow.
	 */
	public MainFileChooser(JLabel selectedSize, MultiValueHashMap<Long, File> downloaded, JButton enable)
			throws NoSuchAlgorithmException, IOException {
		this.selectedSize = selectedSize;
		this.downloadedFiles = downloaded;
		this.enable = enable;
		setLayout(new GridBagLayout());
	}

	public MainFileChooser(Map<Long, ITorrent> torrents, MultiValueHashMap<Long, File> downloaded, JLabel selectedSize,
			JButton enable, boolean disableSelected) throws NoSuchAlgorithmException, IOException {
		this(selectedSize, downloaded, enable);
		List<TorrentFileNode> list = new ArrayList<TorrentFileNode>();
		for (Map.Entry<Long, ITorrent> entry : torrents.entrySet()) {
			for (Torrent.TorrentFile torrentFile : entry.getValue().getFiles()) {
				list.add(new TorrentFileNode(entry.getKey(), torrentFile));
			}
		}
		// Every torrent's files go into one list with their share id, so files of several shares
		// sit in one tree under one root.
		buildTreeWindow(selectedSize, buildFilesTree(list), disableSelected);
	}

	protected MultiValueHashMap<Long, File> getDownloadedFiles() {
		return downloadedFiles;
	}

	/**
	 * Turns the file paths into a tree of names under one root. A leaf keeps its torrent file and,
	 * as data, its share id.
	 */
	protected TorrentFilesTree buildFilesTree(List<TorrentFileNode> files) {
		TorrentFilesTree root = new TorrentFilesTree("Раздача", null);
		for (TorrentFileNode node : files) {
			Torrent.TorrentFile torrentFile = node.getTorrentFile();
			// The separator is quoted because on Windows it is a backslash, which split would read
			// as a regex escape. "Season 1/ep1.mkv" gives [Season 1, ep1.mkv].
			String[] split = torrentFile.file.getPath().split(Pattern.quote(File.separator));
			TorrentFilesTree current = root;
			for (String name : split) {
				current = current.child(name);
			}
			// The node reached after the last segment is the file's leaf.
			current.setTorrentFile(torrentFile);
			current.setData(node.getShareId());
		}
		return root;
	}

	private long countSize(TorrentFilesTree node) {
		List<TorrentFilesTree> children = node.getChildren();
		long size;
		if (children.isEmpty()) {
			// A leaf without a torrent file counts as 0. A folder holding files of 100 and 250
			// bytes gets 350, and every node keeps its total for its label.
			size = node.getTorrentFile() == null ? 0 : node.getTorrentFile().size;
		} else {
			size = 0;
			for (TorrentFilesTree child : children) {
				size += countSize(child);
			}
		}
		node.setSize(size);
		return size;
	}

	/**
	 * Shows the tree, every node with the total size of the files under it. With disableSelected
	 * the files that start selected are locked.
	 */
	protected void buildTreeWindow(JLabel selectedSize, TorrentFilesTree files, boolean disableSelected) {
		this.selectedSize = selectedSize;
		removeAll();
		// Sizes are summed before anything is shown, because every label reads its node's size.
		countSize(files);
		rootNode = createNode(files, disableSelected);
		// Folders are created deselected; this call gives them their real state from the leaves
		// before the first paint.
		updateFolders(rootNode);

		tree = new JTree(new DefaultTreeModel(rootNode));
		tree.setName("Tree.Files");
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new CheckBoxRenderer());
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					// Any press on a row toggles it, whether on the box or on the text.
					toggle((DefaultMutableTreeNode) path.getLastPathComponent());
				}
			}
		});
		// getRowCount grows as rows expand, so this single pass opens every level.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}

		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		// Sets the size label and the OK button for the starting selection.
		selectionChanged();
	}

	private DefaultMutableTreeNode createNode(TorrentFilesTree file, boolean disableSelected) {
		FileEntry entry = new FileEntry(file);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
		List<TorrentFilesTree> children = file.getChildren();
		if (children.isEmpty()) {
			entry.status = isDownloaded(file) ? Status.SELECTED : Status.DESELECTED;
			// For example, with disableSelected a downloaded file starts SELECTED and disabled,
			// while a new file starts DESELECTED and enabled.
			entry.enabled = !(disableSelected && entry.status == Status.SELECTED);
		} else {
			// Sorts the tree's own child list in place, so rows follow the order TorrentFilesTree
			// defines.
			Collections.sort(children);
			for (TorrentFilesTree child : children) {
				node.add(createNode(child, disableSelected));
			}
		}
		return node;
	}

	private boolean isDownloaded(TorrentFilesTree file) {
		MultiValueHashMap<Long, File> downloaded = getDownloadedFiles();
		if (downloaded == null) {
			return true;
		}
		// Leaves that lack a torrent file or a Long share id start deselected.
		if (file.getTorrentFile() == null || !(file.getData() instanceof Long)) {
			return false;
		}
		return downloaded.containsValue(file.getData(), file.getTorrentFile().file);
	}

	/**
	 * A file flips; a folder becomes all selected unless it already is, then all deselected.
	 * Locked files keep their state.
	 */
	private void toggle(DefaultMutableTreeNode node) {
		FileEntry entry = (FileEntry) node.getUserObject();
		// A partly selected folder is not SELECTED, so a click on it selects everything. If a
		// folder holds a locked selected file, deselecting it leaves that file selected and the
		// folder partly selected, so the next click selects everything again. A click on a locked
		// file changes nothing.
		setLeaves(node, entry.status == Status.SELECTED ? Status.DESELECTED : Status.SELECTED);
		updateFolders(rootNode);
		selectionChanged();
	}

	private void setLeaves(DefaultMutableTreeNode node, Status status) {
		FileEntry entry = (FileEntry) node.getUserObject();
		if (node.isLeaf()) {
			if (entry.enabled) {
				entry.status = status;
			}
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			setLeaves((DefaultMutableTreeNode) node.getChildAt(i), status);
		}
	}

	/**
	 * Works after the children, so each folder's state rests only on the leaves under it.
	 */
	private Status updateFolders(DefaultMutableTreeNode node) {
		FileEntry entry = (FileEntry) node.getUserObject();
		if (node.isLeaf()) {
			return entry.status;
		}
		boolean all = true;
		boolean none = true;
		boolean enabled = false;
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			Status status = updateFolders(child);
			all &= status == Status.SELECTED;
			none &= status == Status.DESELECTED;
			// A folder stays enabled while any child is, so a folder holding only locked files is
			// drawn greyed out.
			enabled |= ((FileEntry) child.getUserObject()).enabled;
		}
		// Children [SELECTED, SELECTED] give SELECTED and [DESELECTED] gives DESELECTED; any mix,
		// or a partly selected subfolder, gives INDETERMINATE.
		entry.status = all ? Status.SELECTED : none ? Status.DESELECTED : Status.INDETERMINATE;
		entry.enabled = enabled;
		return entry.status;
	}

	private void selectionChanged() {
		long size = getSizeOfSelectedFiles();
		if (selectedSize != null) {
			selectedSize.setText("Размер выбранного: " + ViewBites.changeViewBites(size));
		}
		if (enable != null) {
			MultiValueHashMap<Long, File> selected = getSelectedFiles();
			// OK is enabled only while at least one file is selected.
			enable.setEnabled(selected != null && !selected.isEmpty());
		}
		if (tree != null) {
			tree.repaint();
		}
	}

	private List<FileEntry> getSelectedEntries() {
		List<FileEntry> res = new ArrayList<FileEntry>();
		Enumeration<?> nodes = rootNode.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			FileEntry entry = (FileEntry) node.getUserObject();
			// Only leaves with a torrent file count, so an empty folder, which shows as a leaf, is
			// never returned.
			if (node.isLeaf() && entry.status == Status.SELECTED && entry.file.getTorrentFile() != null) {
				res.add(entry);
			}
		}
		return res;
	}

	/**
	 * The selected files by share id; null while no tree is built.
	 */
	public MultiValueHashMap<Long, File> getSelectedFiles() {
		if (rootNode == null) {
			return null;
		}
		MultiValueHashMap<Long, File> res = new MultiValueHashMap<Long, File>();
		for (FileEntry entry : getSelectedEntries()) {
			// Leaves built by buildFilesTree hold their share id as data, so the files are grouped
			// per share.
			res.put((Long) entry.file.getData(), entry.file.getTorrentFile().file);
		}
		return res;
	}

	public long getSizeOfSelectedFiles() {
		if (rootNode == null) {
			return 0;
		}
		long size = 0;
		for (FileEntry entry : getSelectedEntries()) {
			size += entry.file.getTorrentFile().size;
		}
		return size;
	}

	public void chooseAll() {
		chooseAll(Status.SELECTED);
	}

	public void chooseNothing() {
		chooseAll(Status.DESELECTED);
	}

	/**
	 * Locked files keep their state here too, so chooseNothing leaves them selected.
	 */
	private void chooseAll(Status status) {
		if (rootNode == null) {
			return;
		}
		setLeaves(rootNode, status);
		updateFolders(rootNode);
		selectionChanged();
	}

	/**
	 * Tree node content: the file or folder with its check state.
	 */
	private static class FileEntry {
		/**
		 * status and enabled are changed only by the outer class's building and toggling methods.
		 */
		private final TorrentFilesTree file;
		private Status status = Status.DESELECTED;
		private boolean enabled = true;

		FileEntry(TorrentFilesTree file) {
			this.file = file;
		}

		@Override
		public String toString() {
			return file.getName() + " (" + ViewBites.changeViewBites(file.getSize()) + ")";
		}
	}

	private static class CheckBoxRenderer implements TreeCellRenderer {
		/**
		 * One check box is reused for every row. JTree paints it once per cell, so it is fully
		 * reconfigured on each call.
		 */
		private final JCheckBox checkBox = new JCheckBox();

		CheckBoxRenderer() {
			checkBox.setOpaque(false);
			checkBox.setFont(PTSansFont.REGULAR.getFont(12));
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			FileEntry entry = (FileEntry) ((DefaultMutableTreeNode) value).getUserObject();
			checkBox.setText(entry.toString());
			checkBox.setEnabled(entry.enabled);
			// Checked for both SELECTED and INDETERMINATE.
			checkBox.setSelected(entry.status != Status.DESELECTED);
			// A partly selected folder is drawn as a pressed box.
			checkBox.getModel().setArmed(entry.status == Status.INDETERMINATE);
			checkBox.getModel().setPressed(entry.status == Status.INDETERMINATE);
			return checkBox;
		}
	}
}
