/*
 * Shows a vertical, scrollable column of NewsElement entries, and is wrapped in its own
 * JScrollPane built in the constructor. On a NewsListChangedEvent whose news flag matches
 * isLeftFrame, it reloads its list from the news model. After each rebuild and each element
 * callback, countNews measures every entry at a fixed width and sets the column's preferred height
 * so the scroll pane knows its extent. Subclasses change the side, the title font, the width and
 * the indent through the small protected hooks.
 */
package tv.tz.client.view.newspage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.News;
import tv.tz.client.MainView;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.news.NewsListChangedEvent;
import tv.tz.client.model.catalog.NewsModel;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.PTSansFont;

@Named
@Scope("prototype")
public class InfoList extends JPanel {

	private static final long serialVersionUID = 1993382808201480962L;
	
	@Inject protected EventDispatcher eventDispatcher;
	@Inject protected MainView mainView;
	@Inject protected NewsModel newsModel;
	
	protected JScrollPane scrollPane;
	protected JPanel panel;
	
	/**
	 * The scroll pane wraps this panel itself. Parents must add getView rather than this panel.
	 */
	public InfoList() {
		super();
		Dimension dimension = new Dimension(210, 10);
		this.setName("Panel.Info");
		this.setLayout(new GridBagLayout());
		panel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(boxLayout);
		// leftIndent is called here, while the object is being built, so an override must not
		// depend on fields the subclass sets later.
		this.add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 0.2,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(17, 14 + leftIndent(), 10, 10), 0, 0));
		scrollPane = new JScrollPane(this,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		scrollPane.setPreferredSize(dimension);
		scrollPane.setMinimumSize(dimension);
	}
	
	@PostConstruct
	protected void registerListeners() {
		eventDispatcher.addListener(NewsListChangedEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				NewsListChangedEvent event = (NewsListChangedEvent) appEvent;
				boolean leftNews = event.isNews();
				// With the base value false, this panel takes only events whose isNews is false.
				// An override returning true switches it to the news events.
				if (isLeftFrame() != leftNews)
					return;
				update(newsModel.getNews(leftNews));
			}
		});
	}
	
	
	protected boolean isLeftFrame(){
		return false;
	}
	
	/**
	 * Removes the old entries before writing the new ones, otherwise entries would pile up across
	 * updates.
	 */
	public void update(List<News> list) {
		panel.removeAll();
		writeNews(list);
	}
	
	protected void writeNews(List<News> list){
		Font titleFont = getTitleFont();
		if (list!=null && !list.isEmpty()) {
			for (News news : list) {
				NewsElement elem = new NewsElement(news, titleFont, mainView, eventDispatcher, new DialogListener() {
					
					@Override
					public void clickButton3() {
						
					}
					
					@Override
					public void clickButton2() {
						
					}
					
					@Override
					public void clickButton1() {
						// An element callback, for example after its text is expanded, changes its
						// height, so the total is measured again.
						countNews();
					}
				});
				panel.add(elem);
			}
		}
		countNews();
		// Queued on the event thread so the scroll position resets to the top after the pending
		// layout work.
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scrollPane.getVerticalScrollBar().setValue(0);
            }
        });
	}
	
	/**
	 * For example, the base width 210 gives 210 - 130 - 37 = 43 px as the measuring width. The
	 * panel's preferred height is the sum of each entry's measured height.
	 */
	protected void countNews(){
		int size = panel.getComponentCount();
		int width = getComponentWidth() - 130 - 37;
		int height = 0;
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				JComponent comp = (JComponent)panel.getComponent(i);
				int preferredSize = getElementHeight(width, comp);
				height += preferredSize;
			}
		}
		panel.setPreferredSize(new Dimension(width, height));
		panel.validate();
		panel.repaint();
	}
	
	protected Font getTitleFont(){
		return PTSansFont.BOLD.getFont(15);
	}
	
	protected int getComponentWidth(){
		return 210;
	}
	
	protected int leftIndent(){
		return 0;
	}

	/**
	 * Clearing the preferred size and setting the width with a very large height makes text
	 * components report the height that their wrapped content needs at that width. NewsElement
	 * also sizes its own panes first, although its return value is not used. Any exception yields
	 * 10.
	 */
	public int getElementHeight(int widthAnswer, JComponent comp) {
		comp.setPreferredSize(null);
		comp.setSize(new Dimension(widthAnswer, Short.MAX_VALUE));
		if (comp instanceof NewsElement) {
			NewsElement elem = (NewsElement)comp;
			elem.getElementHeight(widthAnswer);
		}
		try  { 
			Dimension preferredSize = comp.getPreferredSize();
			int heightAnswer = new Double(preferredSize.getHeight()).intValue();
			return heightAnswer;
		}
		catch (Exception e) { 
			return 10;
		}
	}
	
	public Component getView() {
		return this.scrollPane;
	}
	
}
