/*
 * Assembles the news page as one singleton panel. The filter bar sits in row 0 across two columns,
 * a swappable content panel (showcase, recommended, votings or actions) sits in row 1, and the
 * news list and info list share row 2, left and right. init must run before showPanel or update,
 * because it creates the inner panel and picks the showcase panel as the first content. Filter bar
 * callbacks either switch the content panel or start a catalog search.
 */
package tv.tz.client.view.newspage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JPanel;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.MainMenuClickEvent;
import tv.tz.client.event.catalog.EventSearch;
import tv.tz.client.event.news.ClickMainPageItem;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.NewsModel;
import tv.tz.client.view.MainMenuItem;

@Named
@Singleton
public class MainInfoPanel extends JPanel {
	
	@Inject
	private EventDispatcher eventDispatcher;
	@Inject
	private Model model;
	@Inject
	private NewsModel newsStorage;
	
	@Inject
	private ShowcasePanel showcasePanel;
	@Inject
	private RecommendedPanel recommendedPanel;
	@Inject
	private VotingsPanel votingsPanel;
	@Inject
	private ActionsPanel actionsPanel;
	
	@Inject
	private InfoList infoList;
	@Inject
	private NewsList newsList;
	@Inject
	private NewsFilterPanel filterPanel;
	
	private JPanel panel;
	
	private PanelForNewsContent panelForContent;
	
	public NewsButtons getCurrentItem() {
		return filterPanel.getCurrentItem();
	}
	
	/**
	 * Both showcasePanel and recommendedPanel are initialised here, before either is shown. The
	 * votings and actions panels are not.
	 */
	public void init(){
		setLayout(new GridBagLayout());
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		filterPanel.init(new NewsFilterAdapter(){

			@Override
			public void onSearch(String value) {
				// The search uses the content type of the panel currently shown. The search event
				// is fired before the menu switch to the online catalog.
				ContentTypeEnum contentType = panelForContent.getContentType();
				model.getOnlineCatalog().getContentFilter().setContentType(contentType);
				EventSearch event = new EventSearch(this, model.getOnlineCatalog(), value);
		        eventDispatcher.fireEvent(event);
				eventDispatcher.fireEvent(new MainMenuClickEvent(this, MainMenuItem.ONLINE_CATALOG));
			}

			@Override
			public void onSelectQualityFilter(AbstractInfoField tagType, String value, boolean selected) {
				
			}

			@Override
			public void chooseNewsButton(NewsButtons button) {
				showPanel(button, true);
			}
			
		}, MainMenuItem.ONLINE_CATALOG);
		panel.add(filterPanel, new GridBagConstraints(0, 0, 2, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		showcasePanel.init();
		recommendedPanel.init();
		panelForContent = showcasePanel;
		panel.add(panelForContent, new GridBagConstraints(0, 1, 2, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		panel.add(newsList.getView(), new GridBagConstraints(0, 2, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		panel.add(infoList.getView(), new GridBagConstraints(1, 2, 1, 1, 0, 1,
				GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		update();		
	}
	
	/**
	 * Swaps the row-1 panel only when the button's panel is not already shown, so pressing the
	 * current tab only updates the filter. RECOMENDED always fires ClickMainPageItem, VOTINGS
	 * fires it only when request is true, ACTIONS refreshes its panel, and TOPS fires nothing.
	 */
	public void showPanel(NewsButtons button, boolean request){
		filterPanel.updateFilter(button);
		boolean change = false;
		if (NewsButtons.TOPS == button && !(panelForContent instanceof ShowcasePanel)){
            panel.remove(panelForContent);
            panelForContent = showcasePanel;
            change = true;
		} else if (NewsButtons.RECOMENDED == button && !(panelForContent instanceof RecommendedPanel)){
			panel.remove(panelForContent);
			panelForContent = recommendedPanel;
			change = true;
			eventDispatcher.fireEvent(new ClickMainPageItem(this, NewsButtons.RECOMENDED));
		} else if (NewsButtons.VOTINGS == button && !(panelForContent instanceof VotingsPanel)){
			panel.remove(panelForContent);
			panelForContent = votingsPanel;
			change = true;
			if (request)
				eventDispatcher.fireEvent(new ClickMainPageItem(this, NewsButtons.VOTINGS));
		} else if (NewsButtons.ACTIONS == button && !(panelForContent instanceof ActionsPanel)){
			panel.remove(panelForContent);
			panelForContent = actionsPanel;
			actionsPanel.update();
			change = true;
		}
		if (change){
            // The new panel goes back into the same cell with the same constraints as the one it
            // replaced.
            panel.add(panelForContent, new GridBagConstraints(0, 1, 2, 1, 1, 0,
                    GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            panel.validate();
            panel.repaint();
			update();
		}
	}
	
	/**
	 * Pushes the stored info and news lists into the two columns. Each column rebuilds all of its
	 * entries.
	 */
	public void update(){
		infoList.update(newsStorage.getInfoList());
		newsList.update(newsStorage.getNewsList());
	}

}
