/*
 * Shows a dialog listing the files of the catalog's current content, grouped and filtered, under a
 * header with the content's name, season, year and country. Callers first call init or
 * initFromNotification to supply the catalog model and screenshot browser, then updateFiles, which
 * rebuilds the list and makes the dialog visible. The constructor registers a catalog-change
 * listener. While the dialog is shown, that listener hides it when no content is selected, or
 * otherwise rebuilds the list for the new current content. Each group of items becomes one
 * ContentFile row, which receives this window, the button text and the partner flag.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import tv.tz.catalog.LocaleId;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventViewListener;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.client.view.AbstractGreenDialog;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.ScreenshootBrowser;
import tv.tz.tools.AnthologyTools;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.model.RelationshipModel;

/**
 * Окно для просмотра всех файлов сборника и работы непосредственно с файлами
 * 
 */
public class ContentFilesWindow extends AbstractGreenDialog {

	private static final long serialVersionUID = 4751252034267057152L;

	private JPanel panel;

	// Шапка окна
	private JLabel nameLabel;
	private JLabel infoLabel;

	/**
	 * Текст кнопки, с помощью которой мы зашли в окно.
	 */
	private String textButton;
	
	private DownloadsModel downloadsModel;
	private EventDispatcher eventDispatcher;
	private CatalogModel catalogModel;
	private ScreenshootBrowser screenshootBrowser;
	private JScrollPane scrollPane;
	/**
	 * Set to false by init and to true by initFromNotification; when true, the partner flag passed
	 * to rows stays false instead of being read from the catalog model.
	 */
	private boolean isNotification = false;
	/**
	 * Конструктор
	 * 
	 * @param parent
	 *            родительское окно
	 * @param textButton
	 *            текст кнопки, с помощью которой зашли в окно
	 * @param cModel
	 *            модель каталога
	 */
	public ContentFilesWindow(Window parent, String textButton, CatalogModel cModel) {
		super(parent, "Загрузки", 1020, 420, true,
				PlatformProvider.getCurrentPlatform());
		
		this.textButton = textButton;
		downloadsModel = AplicationContextHolder.getBean(DownloadsModel.class);
		catalogModel = cModel;
		eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);

		setIcon(new ImageIcon(FirstView.loadImage("downloadIcon.png")));
		setLocationRelativeTo(null);
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 15));
		// Only the height of 53 matters here; the header is stretched horizontally by the
		// HORIZONTAL fill in row 0 below.
		namePanel.setPreferredSize(new Dimension(10, 53));
		nameLabel = new JLabel();
		nameLabel.setFont(HelvFont.MEDIUM.getFont(20));
		infoLabel = new JLabel();
		infoLabel.setFont(HelvFont.NORMAL.getFont(13));
		namePanel.add(nameLabel);
		namePanel.add(infoLabel);
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// Vertical scrolling only, so rows are laid out to the viewport width and long lists
		// scroll down.
		scrollPane = new JScrollPane(panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		// A unit increment of 16 pixels makes mouse-wheel and arrow scrolling move in larger steps
		// than the default.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		

		JPanel newRestPanel = new JPanel();
		newRestPanel.setLayout(new GridBagLayout());
		// Row 0 holds the header with no vertical weight; row 1 holds the scroll pane with weight
		// 1.0 in both directions, so it takes all remaining space when the dialog resizes.
		newRestPanel.add(namePanel, new GridBagConstraints(0, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0), 0, 0));
		newRestPanel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(0, 10, 1, 10), 0, 0));

		setRestPanel(newRestPanel);
		// Closing only hides the dialog, so the same instance and its catalog listener survive,
		// and a later updateFiles call can show it again.
		getCloseButton().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				ContentFilesWindow.this.setVisible(false);
			}
		});
		
		// Добавляем обработчик события обновления каталога.
		eventDispatcher.addListener(CatalogChangedEvent.class,
				new CatalogEventViewListener(catalogModel) {
					@Override
					protected void handleCatalogEvent(
							CatalogEvent catalogEvent) {
						// Reacts only while visible, so a hidden dialog is not rebuilt on catalog
						// changes.
						if (ContentFilesWindow.this.isVisible()) {
							// Нет выбранного контента - скрываем окно,
							// иначе обновляем список файлов.
							MiniAnthologyModel miniAnthologyModel = ContentFilesWindow.this.catalogModel
									.getCurrentContentInfo();
							if (miniAnthologyModel == null) {
								ContentFilesWindow.this.setVisible(false);
							} else {
								// Refilling from a catalog event passes an empty button text,
								// which replaces the text stored from the last caller.
								updateFiles(miniAnthologyModel, "");
							}
						}
					}
				});

	}

	/**
	 * Основной метод для заполнения данными
	 * 
	 * @param model
	 */
	public void updateFiles(MiniAnthologyModel model, String textButton) {
		// Clearing first means a null model leaves an empty list, yet the dialog is still
		// revalidated and shown; the button text is stored only for a non-null model.
		panel.removeAll();
		if (model != null) {
			this.textButton = textButton;
			// Для того, чтобы вверху ScrollBar
			scrollPane.getVerticalScrollBar().setValue(0);

			// The anthology item is looked up by id among the model's items when an id is present;
			// otherwise the model's own anthology is used.
			Item antology = null;
			Long anthologyId = model.getAnthologyId();
			if (anthologyId != null) {
				antology = model.getItems().getById(anthologyId);
			} else {
				antology = model.getAnthology();
			}
			RelationshipModel relationshipModel = model.getRelationships();
			String name = AnthologyTools.getProperties(antology,
					ItemPropertyTypeEnum.NAME, LocaleId.RU_RU);

			// Example: name "X" and season "2" give the header "X, " followed by the season type's
			// getNameRu text, ": 2"; an empty season adds nothing.
			String season = AnthologyTools.getProperty(antology,
					ItemPropertyTypeEnum.SEASON);
			if (!season.isEmpty()) {
				season = ItemPropertyTypeEnum.SEASON.getNameRu() + ": "
						+ season;
			}

			String year = AnthologyTools.getProperty(antology,
					ItemPropertyTypeEnum.YEAR);

			// Year falls back to the season year when the year property is empty.
			if (year.isEmpty()) {
				year = AnthologyTools.getProperty(antology,
						ItemPropertyTypeEnum.SEASON_YEAR);
			}
			if (!season.isEmpty()) {
				name += ", " + season;
			}
			nameLabel.setText(name);

			// Info joins year and country with ", " only when both are non-empty; for example,
			// year "2010" with no country gives just "2010".
			String info = "";
			info += year;
			String text = AnthologyTools.getProperty(relationshipModel,
					RelationshipTypeEnum.COUNTRY, anthologyId);
			if (!"".equals(text)) {
				if (!info.isEmpty()) {
					info += ", ";
				}
				info += text;
			}
			infoLabel.setText(info);

			JPanel boxPanel = new JPanel();
			boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
			// Partner status comes from the catalog model only when the window was not opened from
			// a notification.
			boolean partner = false;
			if (!isNotification) {
				partner = catalogModel.getModel().isPartner();
			}
			// Preferred filters from the catalog's content filter go to ItemGrouper, whose
			// elements define the rows and their order.
			Map<Long, Set<Long>> preferred = catalogModel.getContentFilter().getPreferredFilters();
			ItemGrouper groupingShares = new ItemGrouper(model, preferred);
			List<AbstractItemGrouper.ItemGroupElement> groups = groupingShares.getElements();
			for (AbstractItemGrouper.ItemGroupElement element : groups) {
				Collection<Item> values = element.getItems();
				List<Item> items = new ArrayList<>();
				for(Item item : values){					
					// For a COLLECTION catalog, only items with download info for their id are
					// kept; other catalog types keep every item. A group left empty adds no row.
					if(catalogModel.getCatalogModelType() == CatalogModelType.COLLECTION && 
							downloadsModel.getDownloadInfoByShareId(item.getId()) == null){							
						continue;
					}
					items.add(item);					
				}
				if(!items.isEmpty()){
					boxPanel.add(new ContentFile(items, model,this.textButton, screenshootBrowser,this, partner,catalogModel));
				}
			}

			panel.add(boxPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(0, 10, 10, 10), 0, 0));
		}
		// After removeAll and add, validate and repaint lay out and draw the new rows.
		panel.validate();
		panel.repaint();
		setVisible(true);
	}

	public String getTextButton() {
		return textButton;
	}

	/**
	 * Must precede updateFiles: supplies the catalog model and the screenshot browser passed to
	 * every row; screenshootBrowser stays null until one of the init methods runs.
	 */
	public void init(CatalogModel cModel, ScreenshootBrowser screenshootBrowser) {
		catalogModel = cModel;
		this.screenshootBrowser = screenshootBrowser;
		isNotification = false;
	}
	
	/**
	 * Same as init, but marks the window as opened from a notification, which forces the partner
	 * flag to false.
	 */
	public void initFromNotification(CatalogModel cModel, ScreenshootBrowser screenshootBrowser){
	    this.screenshootBrowser = screenshootBrowser;
	    isNotification = true;
	    catalogModel=cModel;
	}
	
	/**
	 * Sorts in place and returns the same list, newest episodes first. Episode lists are compared
	 * by their last value, descending. When the ends match, a single episode precedes a range, so
	 * [5] goes before [1,2,3,4,5], and between ranges the larger start goes first, so [4,5] goes
	 * before [1,2,3,4,5]. Two single episodes are ordered by value, descending. Identical lists,
	 * or a missing property or value on either item, fall back to compareDates.
	 */
	private List<Item> sort(List<Item> list)
    {
        Collections.sort(list, new Comparator<Item>(){
            @Override
            public int compare(Item o1, Item o2) {
                Long list_of_episodes = ItemPropertyTypeEnum.LIST_OF_EPISODES.getId();
                ItemProperty items1 = o1.getProperty(list_of_episodes);
                ItemProperty items2 = o2.getProperty(list_of_episodes);
                int rez = 0;
                if(items1 != null && items2 != null){
                    String item1 = items1.getValue();
                    String item2 = items2.getValue();
                    if(item1!=null && item2 != null){
                        List<Integer> item1list = Utils.splitToIntegerList(item1);
                        List<Integer> item2list = Utils.splitToIntegerList(item2);
                        int count  = item1list.size();
                        Integer begin = item1list.get(0);
                        Integer end = item1list.get(count-1);
                        int count2 = item2list.size();
                        Integer begin2 = item2list.get(0);
                        Integer end2 = item2list.get(count2 - 1);
                
                        if(count ==1 && count2 ==1){
                            rez = begin2.compareTo(begin);
                        }
                        else if(count==1 && count2 != 1){
                            if(end.equals(end2))
                                rez = -1;
                            else
                                rez = end2.compareTo(end);
                        }
                        else if(count2 ==1 && count!= 1){
                            if(end.equals(end2))
                                rez = 1;
                            else
                                rez = end2.compareTo(end);
                        }
                        else{                        
                            if(end.equals(end2))
                                rez = begin2.compareTo(begin);
                            else
                                rez = end2.compareTo(end);
                        }
                        if(item1list.equals(item2list))
                            rez = compareDates(o1,o2);
                    }
                    else
                        rez = compareDates(o1,o2);
                    
                }
                else
                    rez = compareDates(o1,o2);
                return rez;
            }
        });
        return list;
    }
    
    
    /**
     * Returns 0 unless both items have a non-null approval time; otherwise both values are parsed
     * as longs and the larger one sorts first. A non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    private int compareDates(Item o1, Item o2){
        int rez = 0;
        Long approval_time = ItemPropertyTypeEnum.APPROVAL_TIME.getId();
        ItemProperty ap1 = o1.getProperty(approval_time);
        ItemProperty ap2 = o2.getProperty(approval_time);
        if(ap1 != null && ap2 != null){
            String time1 = ap1.getValue();
            String time2 = ap2.getValue();
            if(time1 != null && time2!=null){
                Long tim1 = Long.parseLong(time1);
                Long tim2 = Long.parseLong(time2);
                rez = tim2.compareTo(tim1);
            }
        }
        return rez;
    }

}
