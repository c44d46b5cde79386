/*
 * Catalog panel for the IPTV section: it injects its own prototype IptvCategoryList, hides the
 * sort control, shows the title panel and always reports IPTV as its menu item.
 */
package tv.tz.client.view.catalog;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.GetIptvEvent;
import tv.tz.client.event.MainMenuSelectedEvent;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.MainMenuItem;

@Named
@Scope("prototype")
public class IptvPanel extends CatalogPanel {

	@Inject
	private IptvCategoryList iptvCategoryList;

	@Override
	public IptvCategoryList getCategoryList() {
		return iptvCategoryList;
	}

	@Override
	protected void registerListeners() {
		// Each time the IPTV main menu item is selected, a GetIptvEvent is fired with this panel
		// as its source; other menu items are ignored.
		eventDispatcher.addListener(MainMenuSelectedEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				MainMenuSelectedEvent event = (MainMenuSelectedEvent) appEvent;
				if (event.getMainMenuItem() == MainMenuItem.IPTV) {
					eventDispatcher.fireEvent(new GetIptvEvent(IptvPanel.this));
				}
			}
		});		
	}

	@Override
	protected MainMenuItem getMainMenuItem(CatalogModel pCatalogModel) {
		return MainMenuItem.IPTV;
	}

	@Override
	protected boolean showSort() {
		return false;
	}

	protected boolean showTitlePanel() {
		return true;
	}

}
