/*
 * Carries the parameters for choosing files from torrents, keyed by share id: loaded torrents,
 * files already downloaded, and several flags. The add methods create their maps on first use, so
 * a caller can start from an empty instance. getFolder returns the explicit parent folder when one
 * is set, and otherwise falls back to the downloads folder configured for the anthology's content
 * type.
 */
package tv.tz.client;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.torrent.common.ITorrent;
import tv.tz.util.AplicationContextHolder;

public class ChoceTorrentFilesParam {
	private MiniAnthologyModel miniAnthologyModel;
	private Map<Long, ITorrent> loadedTorrents;
	/**
	 * Maps a share id to possibly several files; an id mapped to an empty list marks a share that
	 * had no download info or a removed download.
	 */
	private MultiValueHashMap<Long, File> downloaded;
	private boolean chooseFolder;
	private String parentFolder;
	private boolean downloadRemoved;
	private boolean disableSelected = false;

	public MiniAnthologyModel getMiniAnthologyModel() {
		return miniAnthologyModel;
	}

	public void setMiniAnthologyModel(
			MiniAnthologyModel miniAnthologyModel) {
		this.miniAnthologyModel = miniAnthologyModel;
	}

	public Map<Long, ITorrent> getTorrents() {
		return loadedTorrents;
	}

	public void setTorrent(Map<Long, ITorrent> loadedTorrents) {
		this.loadedTorrents = loadedTorrents;
	}

	public MultiValueHashMap<Long, File> getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(MultiValueHashMap<Long, File> downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isChooseFolder() {
		return chooseFolder;
	}

	public void setChooseFolder(boolean chooseFolder) {
		this.chooseFolder = chooseFolder;
	}

	public String getParentFolder() {
		return parentFolder;
	}

	/**
	 * With no parent folder, miniAnthologyModel must already be set, because its content type name
	 * selects the folder from ClientPropertiesStorage, which is fetched from the application
	 * context.
	 */
	public File getFolder() {
		if (parentFolder == null) {
			ClientPropertiesStorage propertiesStorage = AplicationContextHolder
					.getBean(ClientPropertiesStorage.class);
			return propertiesStorage.getFolder(
					ClientPropertyEnum.DOWNLOADS_FOLDER, miniAnthologyModel
							.getContentType().getName());
		}
		return new File(parentFolder);
	}

	public void setParentFolder(String parentFolder) {
		this.parentFolder = parentFolder;
	}

	public boolean isDownloadRemoved() {
		return downloadRemoved;
	}

	public void setDownloadRemoved(boolean downloadRemoved) {
		this.downloadRemoved = downloadRemoved;
	}

	/**
	 * Creates the map on first use, so torrents can be added before any setTorrent call; a
	 * repeated share id replaces the earlier torrent.
	 */
	public void addTorrent(Long shareId, ITorrent torrent) {
		Map<Long, ITorrent> torrents = getTorrents();
		if (torrents == null) {
			torrents = new HashMap<Long, ITorrent>();
			setTorrent(torrents);
		}
		torrents.put(shareId, torrent);
	}

	public boolean isDisableSelected() {
		return disableSelected;
	}

	public void setDisableSelected(boolean disableSelected) {
		this.disableSelected = disableSelected;
	}

	public void addDownloaded(Long shareId, DownloadInfo downloadInfo) {
		if (downloaded == null) {
			downloaded = new MultiValueHashMap<Long, File>();
		}
		// Null info and a REMOVED download are recorded the same way, as an empty file list for
		// the share.
		if (downloadInfo == null) {
			downloaded.putAll(shareId, new ArrayList<File>());
			return;
		}
		if (DownloadState.REMOVED == downloadInfo.getDownloadState()) {
			downloaded.putAll(shareId, new ArrayList<File>());
			return;
		}
		// Unlike the cases above, null selected files leaves the share id out of the map entirely.
		if (downloadInfo.getSelectedFiles() == null) {
			return;
		}
		List<DownloadFileState> selectedFiles = downloadInfo
				.getSelectedFiles();
		for (DownloadFileState fileState : selectedFiles) {
			// Only files that report themselves as available are added.
			if (fileState.isFileAvialable()) {
				downloaded.put(shareId, fileState.getFile());
			}
		}
	}
}
