/*
 * IPTV flavour of the online catalog controller. It leaves the connect and content-type hooks
 * empty. It requests channel content only when a category or search query is set. On selection it
 * stores the parsed description and the requested channel.
 */
package tv.tz.client;

import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;

@Named
@Singleton
public class IptvController extends OnlineCatalogController {
	private static final Logger log = LoggerFactory.getLogger(IptvController.class);

	@Override
	public void onCatalogConnect() {
	}

	@Override
	protected void requestContent() {
		// When neither a category type nor a search query is set, no IPTV request is sent at all.
		ClientContentFilter contentFilter = catalogModel.getContentFilter();
		if (contentFilter.getCategoryType() == null && contentFilter.getSearchQuery() == null)
			return;
		controller.requestIptvContent();
	}

	@Override
	protected void onSelectContentType(ContentTypeEnum contentType) {
	}

	@Override
	protected void onSelectContentInfo(MiniAnthologyModel contentInfo) {
		// The superclass handler runs first, even for null; only the IPTV-specific steps are
		// skipped on null.
		super.onSelectContentInfo(contentInfo);
		if (contentInfo == null)
			return;
		// Expects at least one ANTHOLOGY-typed item in the model and uses the first one; with
		// none, next() throws NoSuchElementException.
		Item headerItem = contentInfo.getItems().getByType(ItemTypeEnum.ANTHOLOGY.getId()).iterator().next();
		catalogModel.setIPTVDescription(parseContentDescription(headerItem));
		controller.setRequestedChannel(contentInfo);
	}

	private void requestCategory() {
	}

	@Override
	protected void onChangeFilter() {
		// The model is cleared before the new request, so results of the previous filter are not
		// mixed with the new ones.
		catalogModel.clear();
		requestContent();
		requestCategory();
	}
}
