/*
 * Drives the recommended-content strip of the news page: a content-type selector above a
 * recommendation list, an info row beneath, and a wait overlay over everything. init must run
 * before any of the registered events is dispatched, because those handlers use infoPanel,
 * contentTypeSelector and waitComponentWrapper, which init creates. User choices, pager clicks and
 * resizes become events on the shared EventDispatcher rather than being handled here. The panel
 * redraws on RecommendedContentsChanged, LogoutEvent and UserEnteredEvent, reading its state from
 * RecommendedModel and the login in Model.
 */
package tv.tz.client.view.newspage;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.MainView;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.LogoutEvent;
import tv.tz.client.event.UserEnteredEvent;
import tv.tz.client.event.news.RecommendedChooseContentType;
import tv.tz.client.event.news.RecommendedContentsChanged;
import tv.tz.client.event.news.RecommendedListClickEvent;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.RecommendedModel;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.WaitComponentWrapper;
import tv.tz.client.view.filter.ContentTypeSelector;

@Named
@Singleton
public class RecommendedPanel extends PanelForNewsContent {

	private static final long serialVersionUID = -8470497354802810124L;

	@Inject
	private EventDispatcher eventDispatcher;

	@Inject
	private Model model;

	@Inject
	private MainView mainView;

	@Inject
	private RecommendedModel recommendedModel;

	@Inject
	private RecommendedContentViewList recommendedList;

	/**
	 * Created in init rather than injected, so it is null until init runs; the selector callback
	 * and the login and logout handlers all update it.
	 */
	private ContentTypeSelector contentTypeSelector;

	private JLabel newUserLabel1 = new JLabel(
			"Скачайте и оцените раздачи из раздела ");

	private JLabel newUserLabel2 = new JLabel(
			", чтобы начать формирование рекомендаций");

	private JLabel needLoginLabel = new JLabel(
			"Рекомендации на основе скачанных раздач. Авторизируйтесь, чтобы добавить рекомендации на основе оценок");

	/**
	 * Row under the list that either holds the login hint or is emptied, depending on login state
	 * and whether recommendations exist.
	 */
	private JPanel infoPanel;

	private Font textFont;

	/**
	 * Wraps the root panel so a wait overlay can cover it while RecommendedModel reports that it
	 * is waiting for content.
	 */
	private WaitComponentWrapper waitComponentWrapper;

	public RecommendedPanel() {
		Dimension dimension = new Dimension(888, 337);
		setPreferredSize(dimension);
		setName("Panel.Grey");
		textFont = PTSansFont.REGULAR.getFont(12);
		// The listener is added in the constructor, before field injection, but it reads
		// recommendedModel and mainView only when a resize happens, by which time they are
		// injected.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				ContentFilter contentFilter = recommendedModel
						.getContentFilter();
				ContentTypeEnum contentType = contentFilter.getContentType();
				// Nothing is requested until a content type has been chosen. If the filter's limit
				// is 5 and the wider view now fits 7, updateRecommended(7) asks for a list of the
				// new size.
				if (contentType != null) {
					int count = mainView.getContentsViewLemit();
					int limit = contentFilter.getLimit();
					if (limit != count) {
						updateRecommended(count);
					}
				}
			}
		});
	}

	/**
	 * Runs after injection, so eventDispatcher is set; each handler is registered once for the
	 * life of this singleton.
	 */
	@PostConstruct
	private void registerListeners() {
		eventDispatcher.addListener(LogoutEvent.class, new AppEventViewListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// After logout the login hint is shown only if recommendations exist; otherwise
				// infoPanel keeps what it already holds.
				if (!recommendedModel.getContentsByContentType().isEmpty()) {
					createNeedLoginPanel();
				}
				// Re-marks the panel's current contentType in the selector before refreshing the
				// layout.
				contentTypeSelector.update(contentType, null);
				update();
			}
		});

		eventDispatcher.addListener(RecommendedContentsChanged.class, new AppEventViewListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// An empty result clears the info row, so the login hint disappears when there is
				// nothing to recommend.
				if (recommendedModel.getContentsByContentType().isEmpty()) {
					infoPanel.removeAll();
				}
				update();
			}
		});

		eventDispatcher.addListener(UserEnteredEvent.class, new AppEventViewListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// A logged-in user needs no login hint.
				infoPanel.removeAll();
				ContentTypeEnum contentType = recommendedModel.getContentFilter()
						.getContentType();
				// With no type in the filter yet, Movies is the default, and the choice is
				// announced again through RecommendedChooseContentType.
				contentType = contentType == null ? ContentTypeEnum.MOVIES : contentType;
				contentTypeSelector.update(contentType, null);
				eventDispatcher.fireEvent(new RecommendedChooseContentType(this, contentType));
			}
		});
	}

	/**
	 * Records the type on the panel, marks it in the selector, and fires
	 * RecommendedChooseContentType for whatever loads the list.
	 */
	protected void selectContentType(ContentTypeEnum contentTypeEnum, boolean loginExist) {
		setContentType(contentTypeEnum);
		contentTypeSelector.update(contentTypeEnum, null);
		eventDispatcher.fireEvent(new RecommendedChooseContentType(this, contentTypeEnum));
	}

	/**
	 * Builds the component tree: this panel holds the wait wrapper, which wraps rootPanel, and
	 * rootPanel stacks showcasePanel (menu over list) in row 0 and infoPanel in row 1. It ends by
	 * selecting Movies, so the first RecommendedChooseContentType is fired from here.
	 */
	public void init() {
		setLayout(new GridBagLayout());
		JPanel rootPanel = new JPanel();
		rootPanel.setLayout(new GridBagLayout());
		waitComponentWrapper = new WaitComponentWrapper();
		waitComponentWrapper.warpComponent(rootPanel);
		add(
				waitComponentWrapper,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		infoPanel = new JPanel();
		infoPanel.setLayout(new GridBagLayout());
		newUserLabel1.setFont(textFont);
		newUserLabel2.setFont(textFont);

		needLoginLabel.setFont(textFont);

		contentTypeSelector = new ContentTypeSelector() {

			@Override
			protected void onContentTypeSelect(ContentTypeEnum contentTypeEnum) {
				selectContentType(contentTypeEnum, true);

			}
		};

		contentTypeSelector.initInCenter(false);

		JPanel panelMenu = new JPanel();
		// The 48-pixel height fixes the menu row; the width is this panel's width at call time,
		// and the HORIZONTAL fill stretches the menu across the row.
		Dimension dimensionMenu = new Dimension(getWidth(), 48);
		panelMenu.setPreferredSize(dimensionMenu);
		panelMenu.setMinimumSize(dimensionMenu);
		panelMenu.setSize(dimensionMenu);
		panelMenu.setLayout(new GridBagLayout());

		panelMenu.add(contentTypeSelector, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 25, 0, 25), 0, 0));

		// The list is an injected component, so any listener already on it is removed before this
		// panel's own is set. The arrows fire RecommendedListClickEvent with true for right, false
		// for left, and a count of 0.
		recommendedList.removeContentListListener();
		recommendedList.setContentListListener(new ContentListListener() {

			@Override
			public void clickRightButton() {
				eventDispatcher.fireEvent(new RecommendedListClickEvent(this, true, 0));
			}

			@Override
			public void clickLeftButton() {
				eventDispatcher.fireEvent(new RecommendedListClickEvent(this, false, 0));
			}
		});

		JPanel showcasePanel = new JPanel();
		showcasePanel.setPreferredSize(new Dimension(888, 317));
		showcasePanel.setLayout(new GridBagLayout());
		showcasePanel.add(panelMenu, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 1), 0, 0));
		showcasePanel.add(recommendedList, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.LAST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 1), 0, 0));

		rootPanel.add(showcasePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 1, 0, 1),
				0, 0));

		// The hint appears only for a guest who already has recommendations.
		if (model.getLogin() == null && !recommendedModel.getContentsByContentType().isEmpty()) {
			createNeedLoginPanel();
		} else {
			infoPanel.removeAll();
		}

		rootPanel.add(infoPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 1, 0, 1), 0, 0));
		selectContentType(ContentTypeEnum.MOVIES, true);
	}

	/**
	 * Reuses the left-click event, this time carrying count, to request a list sized for the
	 * current view.
	 */
	protected void updateRecommended(int count) {
		eventDispatcher.fireEvent(new RecommendedListClickEvent(this, false, count));
	}

	/**
	 * Clears the row first, so repeated calls never stack several copies of the label.
	 */
	private void createNeedLoginPanel() {
		infoPanel.removeAll();
		infoPanel.add(needLoginLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Shows or hides the wait overlay from RecommendedModel.isWaitingContent. When waiting starts,
	 * the overlay is shown and the method returns without revalidating. Otherwise the panel is
	 * revalidated and repainted, then the overlay is hidden if waiting has ended; if it is still
	 * visible and still waiting, the panel is only revalidated.
	 */
	private void update() {
		if ((!waitComponentWrapper.getWaitPanel().isVisible())
				&& recommendedModel.isWaitingContent()) {
			waitComponentWrapper.getWaitPanel().setVisible(true);
			return;
		}
		validate();
		repaint();

		if ((waitComponentWrapper.getWaitPanel().isVisible())
				&& (!recommendedModel.isWaitingContent())) {
			waitComponentWrapper.getWaitPanel().setVisible(false);
		}
	}

}
