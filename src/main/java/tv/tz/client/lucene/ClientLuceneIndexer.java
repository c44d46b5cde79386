/*
 * Client indexer that reindexes one anthology each time a DownloadsInfoChangedEvent arrives,
 * reading download records from DownloadsModel. After each reindex it calls prepare and tells
 * DownloadsController that the downloads model changed. The base class's full indexing uses the
 * same controller notification.
 */
package tv.tz.client.lucene;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.DownloadsInfoChangedEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tzf.anthology.data.Item;

@Named
@Singleton
public class ClientLuceneIndexer extends AbstractClientLuceneIndexer {

	@Inject
	private DownloadsModel downloadsModel;
	@Inject
	private DownloadsController downloadsController;
	
	@Inject
	private EventDispatcher eventDispatcher;
	
	@Override
	protected void initListener() {
		eventDispatcher.addListener(DownloadsInfoChangedEvent.class, new AppEventListener() {
			
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// Holds the downloadsModel monitor for the whole lookup, reindex and notification,
				// so other code synchronizing on that model waits until they finish.
				synchronized (downloadsModel) {
					DownloadsInfoChangedEvent event = (DownloadsInfoChangedEvent) appEvent;
					// The event id leads to a download record, its share id to a share item, and
					// that item to its anthology. A missing link at any step ends handling with no
					// reindex and no notification.
					DownloadInfo downloadInfo = downloadsModel.getDownloadInfoById(event.getDownloadsInfoId());
					if (downloadInfo == null) {
						return;
					}
					Long shareId = downloadInfo.getShareId();
					Item share = anthologyModel.getItems().getById(shareId);
					if (share == null) {
						return;
					}
					Item anthology = anthologyModel.getAnthologyByIdOtShareId(share.getId());
					if (anthology == null) {
						return;
					}
					// Reindexes with update=true, then calls prepare and the controller
					// notification for this single anthology.
					indexItem(anthology, true);
					prepare();
					downloadsController.downloadsModelChanged();
				}
			}
		});
	}

	@Override
	protected void downloadModelChanged() {
		downloadsController.downloadsModelChanged();
	}

	@Override
	protected List<DownloadInfo> getDownloadInfoByAnthologyId(Long id) {
		// Feeds the base-class filter: anthologies with no records here are left out of the index.
		return downloadsModel.getDownloadInfoByAnthologyId(id);
	}
	

}
