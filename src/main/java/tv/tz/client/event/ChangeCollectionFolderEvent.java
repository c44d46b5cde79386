/*
 * Carries the current and new folder paths, a move flag and an all-files flag. The fields have no
 * setters, so the values stay as constructed.
 */
package tv.tz.client.event;

public class ChangeCollectionFolderEvent extends AppEvent {
	private static final long serialVersionUID = 6152361051399748571L;
	
	private String oldPath;
	private String path;
	private boolean moveCollection;
	private boolean allFiles;


	public ChangeCollectionFolderEvent(Object source, String oldPath,String path, boolean moveCollection, boolean allFiles) {
		super(source);
		this.oldPath = oldPath;
		this.path = path;
		this.moveCollection = moveCollection;
		this.allFiles = allFiles;
	}

	public String getPath() {
		return path;
	}

	public String getOldPath() {
		return oldPath;
	}

	public boolean isMoveCollection() {
		return moveCollection;
	}

	/**
	 * Returns the allFiles field; the getter is named differently from the field.
	 */
	public boolean isChosenAllFiles() {
		return allFiles;
	}
}
