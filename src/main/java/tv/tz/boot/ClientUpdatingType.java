/*
 * Kind of update passed to UpdateDownloader, which names it in its restart dialog.
 */
package tv.tz.boot;

public enum ClientUpdatingType {
	MAJOR_UPDATE, SILENT_UPDATE
}
