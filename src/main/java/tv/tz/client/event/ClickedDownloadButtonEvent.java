/*
 * Carries content ids plus two flags. The two constructors differ only in argument order, and each
 * one sets a single flag and forces the other to false.
 */
package tv.tz.client.event;

import java.util.Collection;

/**
 * Click on a button downloads
 */
public class ClickedDownloadButtonEvent extends AppEvent {
	private static final long serialVersionUID = 7312853557372738304L;
	private final Collection<Long> contentIds;
	private final boolean saveAs;
	private final boolean resumeDownloading;

	public ClickedDownloadButtonEvent(Object source, Collection<Long> contentIds, boolean saveAs) {
		super(source);
		this.contentIds = contentIds;
		this.saveAs = saveAs;
		resumeDownloading = false;
	}
	
	/**
	 * A leading boolean selects this overload; saveAs is always false here, so no event has both
	 * flags set.
	 */
	public ClickedDownloadButtonEvent(Object source, boolean resumeDownloading, Collection<Long> contentIds) {
		super(source);
		this.resumeDownloading = resumeDownloading;
		this.contentIds = contentIds;
		saveAs = false;
	}

	public Collection<Long> getContentIds() {
		return contentIds;
	}

	public boolean isSaveAs() {
		return saveAs;
	}

	public boolean isResumeDownloading() {
		return resumeDownloading;
	}

	
	
}
