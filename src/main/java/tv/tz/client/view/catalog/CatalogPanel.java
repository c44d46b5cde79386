/*
 * Lays out a catalog screen in a GridBagLayout: a filter panel across the top row, with a category
 * list, a content list and a description panel side by side below it. Filter callbacks turn user
 * actions into events on the event dispatcher carrying the catalog model. Menu-selection and
 * catalog-change events push the model's content filter back into the filter panel. init() must
 * run after the injected panels are present; it wires them to the model, places them, and calls
 * update(). Subclasses swap the description panel and sorting through getPanelContentDescription()
 * and showSort().
 */
package tv.tz.client.view.catalog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.MainMenuSelectedEvent;
import tv.tz.client.event.ShowFindAntologyListEvent;
import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventViewListener;
import tv.tz.client.event.catalog.ContentTypeSelectEvent;
import tv.tz.client.event.catalog.EventSearch;
import tv.tz.client.event.catalog.MyContentSelectEvent;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.filter.FilterPanel;
import tv.tz.client.view.filter.FilterPanelListener;

@Named("catalogPanel")
@Scope("prototype")
public class CatalogPanel extends CatalogViewPanel {

	private static final long serialVersionUID = 1L;

    @Inject
    private FilterPanel filterPanel;

    @Inject
    private CategoryList categoryList;

    @Inject
    private PanelForContentListFilter contentListFilter;

    @Inject
    private PanelForContentDescription panelForContentDescription;

    @Inject
    protected Model model;

    public PanelForContentDescription getPanelContentDescription() {
        return panelForContentDescription;
    }


	public CatalogPanel() {
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
	}

	@Override
	protected void registerListeners() {

        // Every catalog menu item, subscriptions included, refreshes the filter panel when
        // selected. Other menu items fall through the switch untouched.
        eventDispatcher.addListener(MainMenuSelectedEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                MainMenuSelectedEvent event = (MainMenuSelectedEvent) appEvent;
                MainMenuItem mainMenuItem = event.getMainMenuItem();
                switch (mainMenuItem) {
                    case ONLINE_CATALOG:
                    case OFFLINE_CATALOG:
					case SUBSCRIPTION_CATALOG:
                filterPanel.update(catalogModel.getContentFilter());
                        break;
                }
            }
        });

        // При изменении каталога устанавливаем значения фильтра в соответствии с моделью.
        eventDispatcher.addListener(CatalogChangedEvent.class, new CatalogEventViewListener(catalogModel) {
            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                MainMenuItem mainMenuItem = model.getCurrentMenuItem();
                if (MainMenuItem.ONLINE_CATALOG == mainMenuItem || MainMenuItem.OFFLINE_CATALOG == mainMenuItem) {
                    filterPanel.update(catalogModel.getContentFilter());
                }
            }
        });

		super.registerListeners();
	}

	@Override
	public void init(CatalogModel pCatalogModel) {
		// The superclass init stores catalogModel and registers its listeners, so the filter
		// callbacks below can rely on catalogModel being set.
		super.init(pCatalogModel);

        MainMenuItem menuItemForFilter = getMainMenuItem(pCatalogModel);

        filterPanel.init(new FilterPanelListener() {

            @Override
            public void onSelectMyContent() {
                eventDispatcher.fireEvent(new MyContentSelectEvent(CatalogPanel.this, catalogModel));
            }

            @Override
            public void onSelectContentType(ContentTypeEnum contentTypeEnum) {
                eventDispatcher.fireEvent(new ContentTypeSelectEvent(CatalogPanel.this, catalogModel, contentTypeEnum));
            }

            @Override
            public void onAddContent() {
                // IPTV is replaced by MOVIES before the find-anthology event is fired. Every other
                // content type is passed through as is.
                ContentTypeEnum contentType = catalogModel.getContentFilter().getContentType();
                if (ContentTypeEnum.IPTV == contentType) {
                    contentType = ContentTypeEnum.MOVIES;
                }
                eventDispatcher.fireEvent(new ShowFindAntologyListEvent(this, contentType));
            }

            @Override
            public void onSearch(String value) {
		          EventSearch event = new EventSearch(this, catalogModel, value);
		          eventDispatcher.fireEvent(event);
	          }

            @Override
            public void onSelectQualityFilter(AbstractInfoField filters, String value, boolean selected) {
            }

        }, menuItemForFilter);

        // These components are reached through getters so that a subclass's overridden description
        // panel is the one initialised and placed.
        getCategoryList().init(catalogModel);

        contentListFilter.init(catalogModel, showSort());

        getPanelContentDescription().init(catalogModel);

        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the filter panel spans the whole
        // top row and stretches horizontally without taking extra height.
        add(filterPanel.getView(),
                new GridBagConstraints(0, 0, 0, 1, 1.0, 0d, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));

		// A weightx of 0 keeps the category list at its own width while it fills vertically. The
		// content and description panels share the spare width and add large internal padding.
		add(
                getCategoryList().getView(),
                new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                        new Insets(0, 0, 0, 0), 0, 100));

        add(
                contentListFilter,
                new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 851, 100));


		add(
                getPanelContentDescription(),
                new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 1000, 100));

		update();
	}

    /**
     * Получить значение для {@link MainMenuItem} в соответствии с {@link CatalogModelType}
     */
    protected MainMenuItem getMainMenuItem(CatalogModel pCatalogModel) {
        // Maps CATALOG, COLLECTION and SUBSCRIPTIONS to the online, offline and subscription menu
        // items. Any other model type leaves the result null.
        MainMenuItem res = null;
        switch (pCatalogModel.getCatalogModelType()) {
            case CATALOG:
                res = MainMenuItem.ONLINE_CATALOG;
                break;
            case COLLECTION:
                res = MainMenuItem.OFFLINE_CATALOG;
                break;
            case SUBSCRIPTIONS:
                res = MainMenuItem.SUBSCRIPTION_CATALOG;
                break;
        }

        return res;
    }

    protected boolean showSort() {
        return true;
    }

	@Override
	protected void update() {

		ClientContentFilter contentFilter = catalogModel.getContentFilter();

        // The filter panel is brought in line with the model before the superclass update runs.
        filterPanel.update(contentFilter);

		super.update();
	}

	public CategoryList getCategoryList() {
		return categoryList;
	}

	public PanelForContentListFilter getContentList() {
		return contentListFilter;
	}

    protected void removeAllFrames() {
        // Any exception thrown while removing the panels is ignored, so the method returns
        // normally.
        try{
            remove(filterPanel);
            remove(getCategoryList().getView());
            remove(contentListFilter);
            remove(getPanelContentDescription());
        }catch (Exception e){
        }
    }

    /**
     * Uses the same constraints as init(). Adding a component that is already in this container
     * moves it rather than duplicating it.
     */
    protected void addAllFrames() {
        add(filterPanel.getView(),
                new GridBagConstraints(0, 0, 0, 1, 1.0, 0d, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));

        add(
                getCategoryList().getView(),
                new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                        new Insets(0, 0, 0, 0), 0, 100));

        add(
                contentListFilter,
                new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 851, 100));


        add(
                getPanelContentDescription(),
                new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 1000, 100));
    }
}
