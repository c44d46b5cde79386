/*
 * Extends the torrent file-choice parameters with the files selected for burning and the files to
 * write, each keyed by share id in lazily created multi-value maps. Its addDownloaded overloads
 * take files directly rather than DownloadInfo, and fill the parent's downloaded map through its
 * accessors.
 */
package tv.tz.client;

import java.io.File;
import java.util.List;

import tv.tz.catalog.MultiValueHashMap;

public class ChoseFilesForBurningParam extends ChoceTorrentFilesParam {
	private MultiValueHashMap<Long, File> selectedFiles;
	private MultiValueHashMap<Long, File> filesForWrite;

	public MultiValueHashMap<Long, File> getSelectedFiles() {
		return selectedFiles;
	}

	public void setSelectedFiles(MultiValueHashMap<Long, File> selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	/**
	 * The parent's field is private, so a new map is created here and stored back with
	 * setDownloaded before adding.
	 */
	public void addDownloaded(Long shareId, File file) {
		MultiValueHashMap<Long, File> downloaded = getDownloaded();
		if (downloaded == null) {
			downloaded = new MultiValueHashMap<Long, File>();
			setDownloaded(downloaded);
		}
		downloaded.put(shareId, file);
	}

	public void addDownloaded(Long shareId, List<File> files) {
		MultiValueHashMap<Long, File> downloaded = getDownloaded();
		if (downloaded == null) {
			downloaded = new MultiValueHashMap<Long, File>();
			setDownloaded(downloaded);
		}
		downloaded.putAll(shareId, files);
	}

	/**
	 * Creates selectedFiles on first use, then adds one file under the share id.
	 */
	public void addSelectedFiles(Long shareId, File selectedFile) {
		if (selectedFiles == null) {
			selectedFiles = new MultiValueHashMap<Long, File>();
		}
		selectedFiles.put(shareId, selectedFile);
	}

	public void addSelectedFiles(Long shareId, List<File> selectedFiles) {
		if (this.selectedFiles == null) {
			this.selectedFiles = new MultiValueHashMap<Long, File>();
		}
		this.selectedFiles.putAll(shareId, selectedFiles);
	}

	/**
	 * Files for writing are added in bulk per share id; the map is created on the first call.
	 */
	public void addFilesToWrite(Long shareId, List<File> filesForWrite) {
		if (this.filesForWrite == null) {
			this.filesForWrite = new MultiValueHashMap<Long, File>();
		}
		this.filesForWrite.putAll(shareId, filesForWrite);
	}
}
