/*
 * Panel showing the catalog's content list, with an optional sort selector above it. init must be
 * called once after injection. When initFilter is true, the selector goes in row 0 and the list
 * moves to row 1. A chosen String sort value becomes a SortContentListEvent on the dispatcher. On
 * each catalog change, update refreshes the selector and decides whether it is visible.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JPanel;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventViewListener;
import tv.tz.client.event.catalog.SortContentListEvent;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.filter.FilterListener;
import tv.tz.client.view.filter.TagFilterSort;

/**
 * Панель со списком фильтров - сортировка ...
 * 
 */
@Named
@Scope("prototype")
public class PanelForContentListFilter extends JPanel {

	private static final long serialVersionUID = -368694860524463129L;

	@Inject
	private EventDispatcher eventDispatcher;

	@Inject
	private ContentList contentList;

	@Inject
	private TagFilterSort filterSort;

	private CatalogModel catalogModel;
	
	@Inject
	private Model model;

	public PanelForContentListFilter() {
		setLayout(new GridBagLayout());
		setPreferredSize(new Dimension(1, 10));
		setSize(new Dimension(1, 10));
		setMinimumSize(new Dimension(1, 10));
	}

	public void init(CatalogModel catalogModel, boolean initFilter) {
		this.catalogModel = catalogModel;
		contentList.init(catalogModel);

		// под фильтром список сдвигается на строку ниже
		int y = 0;
		if(initFilter) {
			initFilter();
			y++;
		}

		// Weights of 1 with fill BOTH let the list take all space left in its row.
		add(contentList, new GridBagConstraints(0, y, 1, 1, 1, 1
				, GridBagConstraints.NORTH
				, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	private void initFilter() {
		 FilterListener fl = new FilterListener() {
            @Override
            public void chosenValue(Object value) {
            	// Only String values are forwarded as sort requests; any other chosen value is
            	// dropped.
            	if(value instanceof String) {
            		eventDispatcher.fireEvent(new SortContentListEvent(PanelForContentListFilter.this,
            				catalogModel, (String) value));
            	}
            }
        };
        
        // The selector always starts with MOVIES; update later switches it to the content type of
        // the catalog's current filter.
        filterSort.init(ContentTypeEnum.MOVIES, fl);

        // Vertical weight 0 keeps the filter row at its natural height, so the list below gets all
        // the extra vertical space.
        add(filterSort, new GridBagConstraints(0, 0, 1, 1, .1, 0,
                        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 2, 2, 2), 0, 0));

        eventDispatcher.addListener(CatalogChangedEvent.class, new CatalogEventViewListener(catalogModel) {
            @Override
            protected void handleCatalogEvent(CatalogEvent event) {
            	update();
            }
        });
	}
	
	
	/**
	 * The selector is shown only when the list has at least one item, the content type is not IPTV
	 * and sorting is not hidden. For example, an IPTV catalog with 50 items still hides it. Before
	 * it is shown, it is refreshed with the current type and sort.
	 */
	public void update() {
		ClientContentFilter contentFilter = catalogModel.getContentFilter();
		boolean showSort = !catalogModel.isHideSorting();
		if(catalogModel.getContentListSize() > 0 
				&& ContentTypeEnum.IPTV != contentFilter.getContentType() && showSort) {
			filterSort.update(contentFilter.getContentType(), contentFilter.getSortEnum());
			if(!filterSort.isVisible()) {
				filterSort.setVisible(true);
			}
		} else {
			 if(filterSort.isVisible()) {
				 filterSort.setVisible(false);
			 }
		}
	}

}
