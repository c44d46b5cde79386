/*
 * Records the state of one file within a download: the id of its download info, the file path and
 * a FileStateEnum. isFileAvialable reduces that state to a yes-or-no check.
 */
package tv.tz.client.model;

import java.io.File;

public class DownloadFileState {

	private Long id;
	private Long downloadInfoId;
	private File file;
	private FileStateEnum state;

	public DownloadFileState() {
	}

	/**
	 * Builds the File from the given name; id stays null until setId.
	 */
	public DownloadFileState(Long downloadInfoId, String fileName, FileStateEnum state) {
		this.downloadInfoId = downloadInfoId;
		this.file = new File(fileName);
		this.state = state;
	}

	public DownloadFileState(DownloadFileState downloadFileState) {
		this.downloadInfoId = downloadFileState.id;
		this.file = new File(downloadFileState.file.getPath());
		this.state = downloadFileState.state;
	}

	public boolean isFileAvialable() {
		// Only NOT_CHOSEN and DELETED count as unavailable; any other state, including null,
		// counts as available.
		if (FileStateEnum.NOT_CHOSEN.equals(getState()) || FileStateEnum.DELETED.equals(getState())) {
			return false;
		}
		return true;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDownloadInfoId() {
		return downloadInfoId;
	}

	public void setDownloadInfoId(Long downloadInfoId) {
		this.downloadInfoId = downloadInfoId;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public FileStateEnum getState() {
		return state;
	}

	public void setState(FileStateEnum state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "DownloadFileState [id=" + id + ", downloadInfoId=" + downloadInfoId + ", file=" + file + ", state="
				+ state + "]";
	}

}
