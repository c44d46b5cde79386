/*
 * Shows a horizontal, paged strip of recommendation tiles for the catalog's current content, with
 * clickable arrow labels on either side. showElements reads the current content info and orders
 * its items: books by series index, year and name, other types by
 * AnthologyTools.sortItemsByWeight. It then builds one fixed-size ContentRecommendationElement per
 * item and calls scrollElements(0). scrollElements shows up to VISIBLE_ELEMENTS tiles starting at
 * scrollPos and sets the arrow icons, and the arrow clicks call it with -1 or +1. After init, each
 * resize sets VISIBLE_ELEMENTS from the width, and the heading panel built here is only handed out
 * through getTitlePanel.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Named;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.FirstView;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

@Named
@Scope("prototype")
public class ContentRecommendationsPanel extends CatalogViewPanel {

	private static final long serialVersionUID = 1L;

	protected static final Logger log = LoggerFactory.getLogger(ContentRecommendationsPanel.class);

	/**
	 * Tiles in display order; scrollPos is an index into this list.
	 */
	private LinkedList<ContentRecommendationElement> contentElements;
	
	private JPanel panel;
	
	/**
	 * How many tiles are shown at once; it starts at 3 and is replaced by width/140 on each resize
	 * after init.
	 */
	private int VISIBLE_ELEMENTS = 3;
	
	private JLabel leftArrow;
	
	private JLabel rightArrow;
	
	private JLabel titleLabel;
	
	private JPanel titlePanel;
	
	/**
	 * Index of the first shown tile; showElements resets it to 0 and scrollElements moves it.
	 */
	private int scrollPos = 0;
	
	private final ImageIcon iconLeft = new ImageIcon(FirstView.loadImage("left_arrow.png"));

	private final ImageIcon iconRight = new ImageIcon(FirstView.loadImage("right_arrow.png"));

	public  ContentRecommendationsPanel() {
		
		setLayout(new GridBagLayout());
		setName("Panel.RecomendationPanel");
		setVisible(false);
		contentElements = new LinkedList<ContentRecommendationElement>();
		this.panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// Both arrow labels get a fixed 15x25 size, so the strip's columns keep their place when
		// an arrow's icon is removed.
		Dimension arrows = new Dimension(15,25);
		this.leftArrow = new JLabel();
		this.rightArrow = new JLabel();
		leftArrow.setPreferredSize(arrows);
		leftArrow.setSize(arrows);
		leftArrow.setMinimumSize(arrows);
		rightArrow.setPreferredSize(arrows);
		rightArrow.setSize(arrows);
		rightArrow.setMinimumSize(arrows);
		// The arrows sit in columns 0 and 2 with weight 0.1, and the tile panel in column 1 has
		// weight 2.0, so it takes most of the extra width and stretches horizontally.
		add(leftArrow, new GridBagConstraints(0, 0, 1, 1, 0.1, 1, GridBagConstraints.WEST, 0, new Insets(15, 18, 8, 0), 0, 0));
		add(panel, new GridBagConstraints(1, 0, 1, 1, 2.0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 8, 10), 0, 0));
		add(rightArrow, new GridBagConstraints(2, 0, 1, 1, 0.1, 1, GridBagConstraints.WEST, 0, new Insets(15, 0, 8, 18), 0, 0));
		
		// A click on an arrow scrolls even when its icon is hidden; scrollElements clamps the step
		// at either end.
		rightArrow.addMouseListener(new MouseListener(){
			
			@Override
			public void mouseReleased(MouseEvent e) {}
			
			@Override
			public void mousePressed(MouseEvent e) {}
			
			@Override
			public void mouseExited(MouseEvent e) {}
			
			@Override
			public void mouseEntered(MouseEvent e) {}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				
				scrollElements(1);		
			}

		});


		leftArrow.addMouseListener(new MouseListener(){

			@Override
			public void mouseClicked(MouseEvent e) {
				
				scrollElements(-1);
				
			}

			@Override
			public void mouseEntered(MouseEvent e) {}

			@Override
			public void mouseExited(MouseEvent e) {}

			@Override
			public void mousePressed(MouseEvent e) {}

			@Override
			public void mouseReleased(MouseEvent e) {}});	


		//panel titled
		
		titlePanel = new JPanel();
		// The heading panel is not added to this panel; callers place it through getTitlePanel,
		// and showElements switches its visibility.
		titlePanel.setName("Panel.RecomendationTitlePanel");
		titlePanel.setLayout(new GridBagLayout());
		titleLabel = new JLabel();
		titlePanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(6, 18, 3, 0), 0, 0));

		titlePanel.setVisible(false);

	}
	
	/**
	 * Fixed heading text; it is protected so a subclass can supply its own.
	 */
	protected String getTitleText() {
		return "Другие части, ремейки, версии и спин-оффы";
	}
	
	@Override
	public void init(CatalogModel pCatalogModel) {
		super.init(pCatalogModel);
		// Example: a width of 430 gives 430/140 = 3 visible tiles, after which update() is called.
		addComponentListener(new ComponentAdapter(){

			@Override
			public void componentResized(ComponentEvent e) {
				VISIBLE_ELEMENTS = getWidth()/140;
				update();
				super.componentResized(e);
			}
			
		});
	}

	protected JPanel getTitlePanel() {
		return titlePanel;
	}
	
	/**
	 * Rebuilds the tile panel after moving scrollPos by pos, which the callers pass as -1, 0 or
	 * +1. The step is forced to 0 at the left end, when the window already ends at the last tile,
	 * or when all tiles fit. Example: with 5 tiles, 3 visible and scrollPos 0, +1 shows tiles 1 to
	 * 3 and sets scrollPos to 1. Another +1 shows tiles 2 to 4 with scrollPos 2, and a further +1
	 * is clamped because 5 == 3 + 2.
	 */
	private void scrollElements(int pos){
		
		// Tiles are removed first, so an empty list leaves the panel blank and scrollPos
		// unchanged.
		panel.removeAll();

		if(scrollPos == 0 && pos < 0) pos = 0;

		if(contentElements.size() == VISIBLE_ELEMENTS + scrollPos && pos > 0) pos = 0;

		if(contentElements.size() <= VISIBLE_ELEMENTS && pos > 0) pos = 0;

		if (!contentElements.isEmpty()) { 

			int addedElem = 0;

			// Adds tiles from the new start, each in the next grid column, until VISIBLE_ELEMENTS
			// are placed or the list ends.
			for (int x = scrollPos + pos; contentElements.size()-1 >= x;x++) {
				panel.add(contentElements.get(x), new GridBagConstraints(addedElem, 0, 1, 1, 0.1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE , new Insets(
						0, 15, 0, 15), 0, 0));
				addedElem++;
				if(addedElem == VISIBLE_ELEMENTS) break;
			}

			scrollPos += pos;		
		}

		boolean leftVisible = true;
		boolean rightVisible = true;

		// No arrows are shown when everything fits, there is no left arrow at the start, and there
		// is no right arrow when the window reaches the last tile.
		if (contentElements.size() <= VISIBLE_ELEMENTS) {
			leftVisible = false;
			rightVisible = false;
		} else if (scrollPos == 0) {
			leftVisible = false;
		} else if (contentElements.size() == VISIBLE_ELEMENTS + scrollPos){
			rightVisible = false;
		}

		leftArrow.setIcon(leftVisible? iconLeft: null);
		rightArrow.setIcon(rightVisible? iconRight: null);

		// The first call makes the panel visible, which lays it out; later calls repaint and
		// validate the tile panel so its new children show.
		if (!isVisible()) {
			setVisible(true);
		} else {
			panel.repaint();
			panel.validate();
		}
	}
	
	public void showElements() {
		scrollPos = 0;
		MiniAnthologyModel miniAnthologyModel = catalogModel.getCurrentContentInfo();
		if(miniAnthologyModel != null) {
			titleLabel.setText(getTitleText());
			titlePanel.setVisible(true);

			List<Item> recommendationsItems = getItems(miniAnthologyModel);
			List<Item> sortItemsByWeight = null;
			// Books are sorted in place in the list returned by getItems. Items without a series
			// index come first, then the order follows series index, year and name value, and a
			// missing year or name sorts before a present one. Example: series indexes 2, none and
			// 1 end up as none, 1, 2.
			if (ContentTypeEnum.BOOKS == miniAnthologyModel.getContentType()) {
				Collections.sort(recommendationsItems, new Comparator<Item>() {
					@Override
					public int compare(Item o1, Item o2) {
						ItemProperty property1 = o1.getProperty(ItemPropertyTypeEnum.SERIES_INDEX.getId());
						ItemProperty property2 = o2.getProperty(ItemPropertyTypeEnum.SERIES_INDEX.getId());
						if (property1 == null && property2 == null) {
							return 0;
						}

						if (property1 == null) {
							return -1;
						}
						if (property2 == null) {
							return 1;
						}

						int compare = Integer.compare(property1.getIntegerValue(), property2.getIntegerValue());
						if(compare != 0) {
							return compare;
						}

						ItemProperty y1 = o1.getProperty(ItemPropertyTypeEnum.YEAR.getId());
						ItemProperty y2 = o2.getProperty(ItemPropertyTypeEnum.YEAR.getId());

						// When both years are missing, the comparison falls through to the name.
						if (y1 == null || y2 == null) {
							if (y1 != y2) {
								return y1 == null ? -1 : 1;
							}
						} else {
							int compareY = Integer.compare(y1.getIntegerValue(), y2.getIntegerValue());
							if(compareY != 0) {
								return compareY;
							}
						}

						ItemProperty name1 = o1.getProperty(ItemPropertyTypeEnum.NAME.getId());
						ItemProperty name2 = o2.getProperty(ItemPropertyTypeEnum.NAME.getId());

						if (name1 == null || name2 == null) {
							return name1 == name2 ? 0 : (name1 == null ? -1 : 1);
						}

						return name1.getValue().compareTo(name2.getValue());
					}
				});
				sortItemsByWeight = recommendationsItems;
			} else {
				sortItemsByWeight = AnthologyTools.sortItemsByWeight(recommendationsItems);
			}

			// An empty item list hides the strip but leaves the heading panel showing; only a
			// missing content info hides the heading panel too.
			if(!sortItemsByWeight.isEmpty()) {
				contentElements.clear();
				for(Item item: sortItemsByWeight) {
					ContentRecommendationElement element = new ContentRecommendationElement(miniAnthologyModel, item);
					// Each tile is fixed at 100x120, and with the 15 px side insets it takes 130
					// px of width.
					Dimension d = new Dimension(100, 120);
					element.setPreferredSize(d);
					element.setSize(d);
					element.setMinimumSize(d);
					contentElements.add(element);
				}
				
				scrollElements(0);
				titleLabel.setVisible(true);
			} else {
				hideRecommendations();
			}
		} else {
			hideRecommendations();
			titlePanel.setVisible(false);
		}
	}

	/**
	 * Source of the items; it is protected so a subclass can take a different list from the same
	 * model.
	 */
	protected List<Item> getItems(MiniAnthologyModel miniAnthologyModel) {
		return miniAnthologyModel.getRecommendations();
	}

	/**
	 * Clears the tiles and hides the strip; the heading panel's visibility is left to the caller.
	 */
	private void hideRecommendations() {
		contentElements.clear();
		panel.removeAll();
		titleLabel.setVisible(false);
		setVisible(false);
	}
}
