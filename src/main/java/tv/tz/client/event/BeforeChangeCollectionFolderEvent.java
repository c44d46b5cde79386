/*
 * Carries the current and the chosen folder paths plus an all-files flag.
 * ChangeCollectionFolderEvent repeats these fields and adds a move flag.
 */
package tv.tz.client.event;

/**
 * Event on selected destination folder for change
 */
public class BeforeChangeCollectionFolderEvent extends AppEvent {
	private static final long serialVersionUID = -157312178824407858L;
	
	private String oldPath;
	private String path;
	private boolean allFiles;

	public BeforeChangeCollectionFolderEvent(Object source, String oldPath, String path, boolean allFiles) {
		super(source);
		this.oldPath = oldPath;
		this.path = path;
		this.allFiles = allFiles;
	}

	public String getPath() {
		return path;
	}

	public String getOldPath() {
		return oldPath;
	}

	/**
	 * The getter's name differs from the field allFiles; it returns that flag unchanged.
	 */
	public boolean isChosenAllFiles() {
		return allFiles;
	}
}
