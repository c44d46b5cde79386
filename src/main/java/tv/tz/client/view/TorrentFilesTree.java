/*
 * A name-keyed tree node for a torrent's files: child(String) returns the existing child with that
 * name or creates one, so walking path segments builds each level once. Children keep insertion
 * order, nodes compare by name, and visibility, size and an arbitrary data object are stored per
 * node for callers.
 */
package tv.tz.client.view;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import tv.tz.torrent.common.Torrent;

public class TorrentFilesTree implements Comparable<TorrentFilesTree> {
	/**
	 * Set membership uses object identity because equals is not overridden, so duplicate names are
	 * prevented only by the lookup in child(String).
	 */
	private final Set<TorrentFilesTree> children = new LinkedHashSet<TorrentFilesTree>();
	private final String fileName;
	private Torrent.TorrentFile file;
	private boolean visible;
	private long size;

	public TorrentFilesTree(String fileName, Torrent.TorrentFile file) {
		this.fileName = fileName;
		setTorrentFile(file);
	}

	public TorrentFilesTree child(String data) {
		for (TorrentFilesTree child : children) {
			if(child.getName().equals(data)) {
				return child;
			}
		}
		
		// A new child inherits this node's torrent file entry.
		return child(new TorrentFilesTree(data, file));
	}	
	
	public TorrentFilesTree child(TorrentFilesTree child) {
		children.add(child);
		return child;
	}

	public List<TorrentFilesTree> getChildren() {
		// Returns a copy, so callers can sort or change it without altering the tree.
		List<TorrentFilesTree> myList = new ArrayList<TorrentFilesTree>(children);
		return myList;
	}

	public String getName() {
		return fileName;
	}

	@Override
	public String toString() {
		return fileName;
	}

	public Torrent.TorrentFile getTorrentFile() {
		return file;
	}

	public void setTorrentFile(Torrent.TorrentFile file) {
		this.file = file;
	}

	@Override
	public int compareTo(TorrentFilesTree o) {
		// Ordering uses the name only and does not match equality, which is by identity.
		return getName().compareTo(o.getName());
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
    
	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}    
	
}
