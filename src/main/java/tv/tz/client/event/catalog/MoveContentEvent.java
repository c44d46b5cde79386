/*
 * Requests that downloaded content be moved, carrying the new File location and the DownloadInfo
 * of the download concerned.
 */
package tv.tz.client.event.catalog;

import java.io.File;

import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.catalog.CatalogModel;

/**
 * Event on move of downloaded content to another file location
 * 
 *
 */
public class MoveContentEvent extends CatalogEvent {

	private static final long serialVersionUID = 1L;
	/**
	 * The target location taken from newFile, stored as is without any check that it exists.
	 */
	private File file;
	private DownloadInfo downloadInfo;

	public File getFile() {
		return file;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	public MoveContentEvent(Object Source, CatalogModel catalogModel, File newFile, DownloadInfo info) {
		super(Source, catalogModel);
		file = newFile;
		downloadInfo = info;
	}
}
