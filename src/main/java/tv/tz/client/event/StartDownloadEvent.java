/*
 * Carries a download request: the content details, the chosen files, their selected size and the
 * target directory. All four are set in the constructor and read back through getters, and the
 * files list is kept by reference, not copied.
 */
package tv.tz.client.event;

import java.io.File;
import java.util.List;

import tv.tz.client.anthology.MiniAnthologyModel;

public class StartDownloadEvent extends AppEvent {
	private static final long serialVersionUID = -1673487098800620587L;
	private final MiniAnthologyModel contentDetails;
	private List<File> files;
	/**
	 * The null initialiser has no lasting effect, because the only constructor overwrites it with
	 * its argument.
	 */
	private File selectedDirectory = null;
	private long selectedSize;

	public StartDownloadEvent(Object source, MiniAnthologyModel contentDetails, List<File> files, long selectedSize,
			File selectedDirectory) {
		super(source);
		this.contentDetails = contentDetails;
		this.selectedSize = selectedSize;
		this.selectedDirectory = selectedDirectory;
		this.files = files;
	}

	public MiniAnthologyModel getContentDetails() {
		return contentDetails;
	}

	public File getSelectedDirectory() {
		return selectedDirectory;
	}

	public List<File> getFiles() {
		return files;
	}

	public long getSelectedSize() {
		return selectedSize;
	}
}
