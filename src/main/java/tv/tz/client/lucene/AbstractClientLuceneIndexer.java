/*
 * Builds the Lucene index of anthology items for the client, keeping only anthologies that have
 * download records. Subclasses supply the download lookup, the change listener and the
 * download-model notification. Full indexing walks every ANTHOLOGY item in the injected model and
 * passes each through the filtering indexItem. It then calls prepare once and fires the
 * notification. Each document also gets fixed content status, favorites and threshold fields.
 */
package tv.tz.client.lucene;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.model.DownloadInfo;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.lucene.LuceneIndexer;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

public abstract class AbstractClientLuceneIndexer extends LuceneIndexer {

	@Inject
	protected ClientAnthologyModel anthologyModel;
	
	@Override
	public void init()
			throws IOException {
		// The subclass listener is registered only after super.init() returns, so no event-driven
		// indexing starts before base initialisation.
		super.init();
		initListener();
	}
	
	protected abstract void initListener();
	
	@Override
	public void indexAllContent() {
		// Indexes every item with update=false, then calls the subclass download-model hook once
		// after indexing.
		indexAllContent(false);
		downloadModelChanged();
	}
	
	protected abstract void downloadModelChanged();
	
	protected abstract List<DownloadInfo> getDownloadInfoByAnthologyId(Long id);
	
	public void indexAllContent(boolean update) {
		Collection<Item> anthologies = anthologyModel.getItems().getByType(ItemTypeEnum.ANTHOLOGY.getId());
		for (Item anthology : anthologies) {
			indexItem(anthology, update);
		}
		// prepare runs once after the loop rather than once per item, and it still runs when there
		// are no anthologies.
		prepare();
	}
	
	@Override
	public void indexItem(Item item, boolean update) {
		// only anthologies that have downloads are indexed
		List<DownloadInfo> downloadInfo = getDownloadInfoByAnthologyId(item.getId());
		// A null list and an empty list are treated alike: the item is skipped before the
		// superclass indexes anything.
		if (downloadInfo == null || downloadInfo.isEmpty()) {
			return;
		}		
		super.indexItem(item, update);
	}
	
	/**
	 * Id-based overload: an id unknown to the anthology model is ignored silently.
	 */
	public void indexItem(Long itemId, boolean update) {
		Item item = anthologyModel.getItems().getById(itemId);
		if (item != null) {
			indexItem(item, update);
		}
	}

	@Override
	protected void setContentStatus(Item anthology, Document document) {
		// Every document gets APPROVED's ordinal as content_status, whatever the item's own
		// status, added with Field.Store.NO.
		addLongField(document, "content_status", (long) ContentStatusEnum.APPROVED.ordinal(), Field.Store.NO);
	}

	@Override
	protected void indexExternalInfo(Long itemId, Document document, StringBuilder text) {
	}

	@Override
	protected void setOtherInformation(Item anthology, Document document, boolean update) {
		// "favorits" is set to 1 only when the item has a FAVORITES property; otherwise the field
		// is absent rather than 0.
		ItemProperty property = anthology.getProperty(ItemPropertyTypeEnum.FAVORITES.getId());
		if (property != null) {
			addLongField(document, "favorits", 1L, Field.Store.NO);
		}
	}

	@Override
	protected void setThreshold(Item anthologyItem, Document document) {
		// threshold is always 0 for client documents.
		addLongField(document, "threshold", 0L, Field.Store.NO);
	}
}
