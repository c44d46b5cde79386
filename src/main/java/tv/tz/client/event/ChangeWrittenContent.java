/*
 * Carries a content id, a map of selected files grouped by Long key, and a total size. The map is
 * shared by reference.
 */
package tv.tz.client.event;

import java.io.File;

import tv.tz.catalog.MultiValueHashMap;

public class ChangeWrittenContent extends AppEvent {
	private static final long serialVersionUID = 5317341307103919156L;
	
	private Long contentId;
	private MultiValueHashMap<Long, File> selectedFiles;
	private long sizeSelected;

	public ChangeWrittenContent(Object source, Long contentId,
			MultiValueHashMap<Long, File> selectedFiles, long sizeSelected) {
		super(source);
		this.contentId = contentId;
		this.selectedFiles = selectedFiles;
		// Stored as given, not computed from selectedFiles, so the caller must keep the two
		// consistent.
		this.sizeSelected = sizeSelected;
	}

	public Long getContentId() {
		return contentId;
	}

	public MultiValueHashMap<Long, File> getSelectedFiles() {
		return selectedFiles;
	}

	public long getSizeSelected() {
		return sizeSelected;
	}

}
