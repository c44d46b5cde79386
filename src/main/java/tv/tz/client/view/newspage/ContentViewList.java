/*
 * Shows a horizontal strip of content covers for the news page, with round left and right paging
 * buttons at its edges. When a TopContentListChangedEvent arrives, it reads the current list and
 * the paging filter from the news model and rebuilds the strip through update. Clicking a cover
 * fires an open-content event through the dispatcher. The paging buttons do nothing until
 * setContentListListener attaches a listener, and removeContentListListener detaches it again.
 */
package tv.tz.client.view.newspage;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.ImageTypeEnum;
import tv.tz.client.MainView;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.OpenContentFromNewsPanelEvent;
import tv.tz.client.event.news.TopContentListChangedEvent;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.NewsModel;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.PTSansFont;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

@Named
@Scope("prototype")
public class ContentViewList extends JPanel {
	
	private static final long serialVersionUID = 8459036629832395973L;

	@Inject protected MainView mainView;

	@Inject protected EventDispatcher eventDispatcher;
	@Inject protected AbstractInfoFieldsFactory abstractInfoFieldsFactory;
	@Inject protected Model model;
	@Inject private NewsModel newsModel;
	private JButton left;
	private JButton right;
	/**
	 * The adapters are kept in fields so that removeContentListListener can detach the exact
	 * instances that were attached.
	 */
	private MouseAdapter mouseAdapterLeft;
	private MouseAdapter mouseAdapterRight;

	protected boolean logout;
	@Inject
	private ClientAnthologyModel anthologyModel;
	
	/**
	 * Builds the two paging buttons once and reuses them. Each update removes them and adds them
	 * again only when paging in that direction is possible.
	 */
	public ContentViewList() {
		this.setLayout(new GridBagLayout());
		Dimension mainDimension = new Dimension(10, 265);
		this.setPreferredSize(mainDimension);
		this.setMinimumSize(mainDimension);
		Dimension dimensionButton = new Dimension(29,30);
		this.left = new JButton();
		this.left.setOpaque(false);
		this.left.setIcon(new ImageIcon(FirstView.loadImage("left_circle_button.png")));
		this.left.setPreferredSize(dimensionButton);
		this.right = new JButton();
		this.right.setOpaque(false);
		this.right.setIcon(new ImageIcon(FirstView.loadImage("right_circle_button.png")));
		this.right.setPreferredSize(dimensionButton);
	}
	
	/**
	 * Calling this twice without removeContentListListener in between leaves the first adapters
	 * attached, because only the latest pair is kept in the fields. Each press would then notify
	 * both listeners.
	 */
	public void setContentListListener(final ContentListListener listener){
		this.mouseAdapterLeft = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				listener.clickLeftButton();
			}
		};
		this.left.addMouseListener(this.mouseAdapterLeft);
		this.mouseAdapterRight = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				listener.clickRightButton();
			}
		};
		this.right.addMouseListener(this.mouseAdapterRight);
	}
	
	/**
	 * Runs after injection, since eventDispatcher and newsModel are still null while the
	 * constructor runs.
	 */
	@PostConstruct
	protected void registerListeners() {
		eventDispatcher.addListener(TopContentListChangedEvent.class, new AppEventViewListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ContentFilter contentFilter = newsModel.getContentFilter();
				List<MiniAnthologyModel> miniAnthologyModelList = newsModel.getContentDetailsList();
				update(miniAnthologyModelList,
						contentFilter.getOffset(),
						contentFilter.getLimit(),
						contentFilter.getTotal());
			}
        });
	}
	
	/**
	 * Rebuilds the whole strip from scratch. The list holds the page to show, and offset, limit
	 * and total decide which paging buttons appear.
	 */
	public void update(List<MiniAnthologyModel> list, int offset, int limit, int total) {
		// Clears both the old cover panel and any paging buttons added earlier, so the next steps
		// start from an empty container.
		this.removeAll();
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 32, 0));
		Dimension dimensionPanel = new Dimension(10, 265);
		panel.setPreferredSize(dimensionPanel);
		panel.setMinimumSize(dimensionPanel);
		int heightImageIcon = ImageTypeEnum.COVER.getHeight();
		// An empty or null list may still show nothing, because showEmptyPanel returns early in
		// most cases.
		if (list==null || list.isEmpty()) 
			this.showEmptyPanel(panel);
		else {
			// Each ContentView gets a callback in which only clickButton1 does anything: it opens
			// that cover's content. The other two callbacks do nothing.
			for (final MiniAnthologyModel miniAnthologyModel : list) {
				ContentView view = new ContentView(heightImageIcon, miniAnthologyModel,
						this.eventDispatcher, new DialogListener() {
					
					@Override
					public void clickButton3() {
						
					}
					
					@Override
					public void clickButton2() {
						
					}
					
					@Override
					public void clickButton1() {
						clickContent(miniAnthologyModel);
					}
				});
				panel.add(view);
			}
		}
		// The cover panel and both buttons all use cell 0,0. The WEST and EAST anchors place the
		// buttons over the left and right edges of the strip.
		this.add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 10, 0, 10), 0, 0));
		// For example, with offset 0 there is no earlier page, so the left button is not added.
		if (offset > 0){
			this.add(left, new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 10, 0, 0), 0, 0));
		}
		// For example, offset 10, limit 5 and total 12 give 15 < 12, which is false, so there is
		// no right button. With offset 0 the sum is 5 < 12, so the right button is shown.
		if (offset + limit < total){
			this.add(right, new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 10), 0, 0));
		}
		// The strip may already be on screen, so its children have to be laid out and painted
		// again after the change.
		this.validate();
		this.repaint();
	}
	
	/**
	 * Shows a message only when a custom category is set and found and has a quality tag, and that
	 * tag's selected values are a partial subset. Otherwise it returns and the panel stays empty.
	 */
	protected void showEmptyPanel(JPanel panel) {
		Long customCategoryId = newsModel.getContentFilter().getCustomCategoryId();
		if(customCategoryId==null)
			return;
		Item categoryItem = anthologyModel.getItems().getById(customCategoryId);
		if(categoryItem==null)
			return;
		ContentTypeEnum contentType = anthologyModel.getContentType(customCategoryId);
		AbstractInfoField tag = (AbstractInfoField)model.getQualityMap().getAny(contentType);
		if (tag == null)
			return;
		int size = tag.getValueSet().size();
		AbstractInfoField type = abstractInfoFieldsFactory.getFieldByName(contentType, 
				((RelationshipTypeConstraint)tag.getPropertyType()).getRelationshipType());
		int sizeAll = type.getValueSet().size();
		// For example, if 2 of 5 values are selected the message appears; with 0 or all 5
		// selected, nothing is shown.
		if ((size==0)||(size==sizeAll)){
			return;
		}
		// Replaces the FlowLayout set in update so the label can stretch across the width with
		// side insets.
		panel.setLayout(new GridBagLayout());
		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		Font labelFont = PTSansFont.REGULAR.getFont(14);
		label.setFont(labelFont);
		label.setText("<html><font color=\"black\"><center>Ни одна раздача не подходит под выбранные предпочтения."+
				" Настроить предпочтения Вы можете в верхней части окна приложения, перейдя в Каталог или Коллекцию.</center></font></html>");
		panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 40, 10, 40), 0, 0));
	}

	/**
	 * Fires the event built by getContentOpenEvent, which subclasses can override to send a
	 * different CatalogEvent.
	 */
	protected void clickContent(MiniAnthologyModel content){
		this.eventDispatcher.fireEvent(getContentOpenEvent(content));
	}
	
	/**
	 * Clearing the fields after removal lets the listener captured by the adapters be released.
	 */
	public void removeContentListListener(){
		this.left.removeMouseListener(this.mouseAdapterLeft);
		this.right.removeMouseListener(this.mouseAdapterRight);
		this.mouseAdapterLeft = null;
		this.mouseAdapterRight = null;
	}
	
	protected CatalogEvent getContentOpenEvent(MiniAnthologyModel content) {
		return new OpenContentFromNewsPanelEvent(this, model.getOnlineCatalog(), content);
	}
	
}
