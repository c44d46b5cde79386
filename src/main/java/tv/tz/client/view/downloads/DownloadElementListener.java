/*
 * Callbacks for actions on one download entry: pause or resume, remove, locate, watch, or reorder
 * it in the queue.
 */
package tv.tz.client.view.downloads;

public interface DownloadElementListener {
	
	public void onPauseResume();
	
	public void onRemoveDownload();
	
	public void onFindInCatalog();
	
	public void onFindInCollection();
	
	public void onFindFolder();
	
	public void onWatch();
	
	public void onChangeQueuePosition(boolean up);
	
}
