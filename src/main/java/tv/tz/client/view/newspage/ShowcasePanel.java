/*
 * Shows the news showcase: a category selector above a paged content list, wrapped in a wait
 * overlay. Categories come from the main-page items of ClientAnthologyModel. Choosing a category,
 * paging, or resizing to a different capacity fires events on the EventDispatcher carrying a
 * category id or an item count computed from the main view's width. NewsModelChangedEvent rebuilds
 * the selector and the content type from NewsModel's filter, and TopContentListChangedEvent
 * toggles the overlay. init must run before these events arrive, since the handlers use
 * contentSetSelector and waitComponentWrapper, which init creates.
 */
package tv.tz.client.view.newspage;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JPanel;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.ImageTypeEnum;
import tv.tz.client.MainView;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.news.ContentSetSelectedEvent;
import tv.tz.client.event.news.NewsModelChangedEvent;
import tv.tz.client.event.news.NewsPagerClickEvent;
import tv.tz.client.event.news.TopContentListChangedEvent;
import tv.tz.client.model.catalog.NewsModel;
import tv.tz.client.view.WaitComponentWrapper;
import tv.tzf.anthology.data.Item;

@Named
@Singleton
public class ShowcasePanel extends PanelForNewsContent {

	private static final long serialVersionUID = 2514690216796575933L;

	/**
	 * Created in init, so it is null until then.
	 */
	private ContentSetSelector contentSetSelector;

	@Inject
	private EventDispatcher eventDispatcher;

	@Inject
	private NewsModel newsModel;

	@Inject
	private ContentViewList contentViewList;

	@Inject
	private MainView mainView;

	private WaitComponentWrapper waitComponentWrapper;

	@Inject
	private ClientAnthologyModel anthologyModel;

	public ShowcasePanel() {
		Dimension dimension = new Dimension(888, 317);
		setPreferredSize(dimension);
		setName("Panel.Grey");
		// Registered before injection; it reads newsModel and mainView only when it fires.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				ContentFilter contentFilter = newsModel.getContentFilter();
				Long customCategoryId = contentFilter.getCustomCategoryId();
				// A resize matters only once a custom category is in the filter. If the width now
				// fits a different number of covers than the filter's limit, updateContentSet asks
				// for that many.
				if (customCategoryId != null) {
					int count = getCountLemit();
					int limit = contentFilter.getLimit();
					if (limit != count) {
						updateContentSet(count);
					}
				}
			}
		});
	}

	@PostConstruct
	private void registerListener() {
		eventDispatcher.addListener(NewsModelChangedEvent.class, new AppEventViewListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// The selector is rebuilt from the current main-page items each time the model
				// changes.
				List<Item> categoryItems = anthologyModel.getMainPageCategoryItems();
				contentSetSelector.init(categoryItems);

				Long customCategoryId = newsModel.getContentFilter().getCustomCategoryId();
				contentSetSelector.update(customCategoryId);

				// With no category in the filter, the first item is highlighted as a default and
				// the content type is left unchanged.
				if (customCategoryId == null) {
					if (!categoryItems.isEmpty()) {
						contentSetSelector.update(categoryItems.iterator().next().getId());
					}
					return;
				}
				// An id that does not resolve to a known item leaves the content type unchanged.
				Item category = anthologyModel.getItems().getById(customCategoryId);
				if (category == null) {
					return;
				}
				ContentTypeEnum contentType = anthologyModel.getContentType(customCategoryId);
				setContentType(contentType);

			}
		});

		eventDispatcher.addListener(TopContentListChangedEvent.class, new AppEventViewListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				updateWaitPanel();
			}
		});
	}

	public void init() {
		setLayout(new GridBagLayout());
		JPanel rootPanel = new JPanel();
		rootPanel.setLayout(new GridBagLayout());

		contentSetSelector = new ContentSetSelector() {
			private static final long serialVersionUID = 3478951363997297827L;

			@Override
			protected void onContentSetSelect(Long contentSetId) {
				selectContentSet(contentSetId);
			}
		};

		List<Item> categoryItems = anthologyModel.getMainPageCategoryItems();
		contentSetSelector.init(categoryItems);
		// Only highlights the first category; unlike selectContentSet, this fires no
		// ContentSetSelectedEvent.
		if (!categoryItems.isEmpty()) {
			contentSetSelector.update(categoryItems.iterator().next().getId());
		}

		waitComponentWrapper = new WaitComponentWrapper();
		waitComponentWrapper.warpComponent(rootPanel);

		add(
				waitComponentWrapper,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		JPanel panelMenu = new JPanel();
		// The 48-pixel height fixes the menu row; the width is this panel's width at call time.
		Dimension dimensionMenu = new Dimension(getWidth(), 48);
		panelMenu.setPreferredSize(dimensionMenu);
		panelMenu.setSize(dimensionMenu);

		panelMenu.setLayout(new GridBagLayout());
		panelMenu.add(contentSetSelector, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 25, 0, 25), 0, 0));

		rootPanel.add(panelMenu, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 5), 0, 0));

		// The arrows fire NewsPagerClickEvent with true for right, false for left, and a count of
		// 0.
		contentViewList.setContentListListener(new ContentListListener() {

			@Override
			public void clickRightButton() {
				eventDispatcher.fireEvent(new NewsPagerClickEvent(this, true, 0));
			}

			@Override
			public void clickLeftButton() {
				eventDispatcher.fireEvent(new NewsPagerClickEvent(this, false, 0));
			}
		});

		rootPanel.add(contentViewList, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

	}

	/**
	 * Sets the content type only when the id resolves to a known item, highlights the id, and
	 * fires ContentSetSelectedEvent with the id and the number of covers the current width fits.
	 * An unknown id is still highlighted and announced.
	 */
	protected void selectContentSet(Long categoryId) {
		int count = getCountLemit();
		Item item = anthologyModel.getItems().getById(categoryId);
		if (item != null) {
			setContentType(anthologyModel.getContentType(categoryId));
		}
		contentSetSelector.update(categoryId);
		eventDispatcher.fireEvent(new ContentSetSelectedEvent(this, categoryId, count));
	}

	/**
	 * Counts how many covers fit across the main view: 78 pixels are held back, and each cover
	 * takes its width plus 32. For a 1000-pixel view and a cover width of, say, 150, the result is
	 * (1000 - 78) / 182 = 5 after integer division; a view narrower than 78 gives zero or less.
	 */
	private int getCountLemit() {
		int mainWidth = new Double(mainView.getWidth() - 78).intValue();
		int width = ImageTypeEnum.COVER.getWidth();
		return mainWidth / (32 + width);
	}

	/**
	 * Reuses the left-pager event, carrying count, to ask for a list of the new size.
	 */
	protected void updateContentSet(int count) {
		eventDispatcher.fireEvent(new NewsPagerClickEvent(this, false, count));
	}

	/**
	 * Applies the same show/hide rule as RecommendedPanel, driven by NewsModel.isWaitingContent
	 * but without revalidating. The overlay is shown when waiting starts, hidden when it ends, and
	 * left alone otherwise.
	 */
	private void updateWaitPanel() {
		if ((!waitComponentWrapper.getWaitPanel().isVisible()) && newsModel.isWaitingContent()) {
			waitComponentWrapper.getWaitPanel().setVisible(true);
			return;
		}
		if ((waitComponentWrapper.getWaitPanel().isVisible()) && (!newsModel.isWaitingContent())) {
			waitComponentWrapper.getWaitPanel().setVisible(false);
		}
	}

}
