/*
 * Gives every filter panel callback except chooseNewsButton an empty default, so the news page
 * implements only the callbacks it needs.
 */
package tv.tz.client.view.newspage;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.view.filter.FilterPanelListener;

public abstract class NewsFilterAdapter implements FilterPanelListener {
	
	public abstract void chooseNewsButton(NewsButtons button);

	@Override
	public void onSelectMyContent() {
		
	}

	@Override
	public void onSelectContentType(ContentTypeEnum contentTypeEnum) {
		
	}

	@Override
	public void onSearch(String value) {
		
	}

	@Override
	public void onAddContent() {
		
	}

}
