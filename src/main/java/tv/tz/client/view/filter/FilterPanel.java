/*
 * Swing header bar for a list view that combines a content-type selector, a row of tag or quality
 * filters, a search box and, for the two catalogs, an extended-search panel that can be expanded.
 * init wires the bar for one main menu item and must run before update(ClientContentFilter), which
 * rebuilds the search controls and picks the filter panel for row 1 from the current filter. User
 * actions go out through FilterPanelListener, and extended searches go out as ExtendedSearchEvent
 * through the EventDispatcher. Events that come back through the dispatcher clear the search text,
 * show or hide the add button, and collapse the wide panel. The panel's height also acts as state:
 * it is 58 when collapsed and 175 with the wide panel, and several checks compare it against 100.
 */
package tv.tz.client.view.filter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.registration.Login;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.FilterPanelUpate;
import tv.tz.client.event.MainMenuSelectedEvent;
import tv.tz.client.event.UserEnteredEvent;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventListener;
import tv.tz.client.event.catalog.CategorySelectEvent;
import tv.tz.client.event.catalog.ContentTypeSelectEvent;
import tv.tz.client.event.catalog.EventClickContentList;
import tv.tz.client.event.catalog.EventSetFilterValue;
import tv.tz.client.event.catalog.ExtendedSearchEvent;
import tv.tz.client.event.catalog.OpenContentFromNewsPanelEvent;
import tv.tz.client.model.ChatModel;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.client.view.AbstractViewPanel;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.MyToggleButton;
import tv.tz.client.view.catalog.ContentDescription;

/**
 * Prototype scope makes the Spring container build a fresh FilterPanel for each injection point,
 * so every view that injects one gets its own layout and listeners.
 */
@Named
@Scope("prototype")
public class FilterPanel extends AbstractViewPanel {

    private static final long serialVersionUID = 1L;
    protected static final Logger log = LoggerFactory.getLogger(FilterPanel.class);
    protected JPanel searchPanel;
    protected JPanel fullSearchPanel;
    /**
     * Whichever of searchButton or closeSearchButton currently sits at the right end of the search
     * box; both are given the same bounds, so swapping them is enough to change the icon.
     */
    protected MyButton chosenButton;
    protected MyButton searchButton = new MyButton(ButtonType.IMAGE_BUTTON, FirstView.loadImage("search.png"), null, null);
    protected MyButton closeSearchButton = new MyButton(ButtonType.IMAGE_BUTTON, FirstView.loadImage("closeButtonDisabled.png"), null, null);
    protected JButton widesearchButton = new JButton("Расширенный поиск");
    protected SearchField fieldSearch = new SearchField("Поиск");
    private ContentTypeSelector contentTypeSelector;
    @Inject
    protected Model model;
    @Inject
    private EventDispatcher eventDispatcher;
    @Inject
    private TagFilterPanel contentHolderFilter;
    @Inject
    private TagQualityFilterPanel qualityFilter;
    @Inject
    private WideSearchPanel wideSearchPanel;
    @Inject
    private ChatParametersPanel chatParametersPanel;
    protected FilterPanelListener filterPanelListener;
    protected boolean showSearch;
    /**
     * Set once in init; nearly every layout choice in init and update branches on it.
     */
    protected MainMenuItem menuItem;
    private JButton addContent;
    private MyToggleButton myContentButton;
    private JPanel rightPanel;
    /**
     * Stays true while an IPTV content type has collapsed the wide panel, so that update can
     * reopen it when a non-IPTV type is chosen again.
     */
    boolean wideSearchPanelVisible = false;
    private Font fontSearch;
    /**
     * Last filter passed to update; it stays null until the first update, so the
     * CategorySelectEvent listener checks it.
     */
    private ClientContentFilter contentFilter;

    public FilterPanel() {
        setName("Panel.Category");
        Dimension dimension = new Dimension(840, 58);
        setPreferredSize(dimension);
        setSize(dimension);
        setMinimumSize(dimension);

        fontSearch = HelvFont.LIGHT_ITALIC.getFont(13);

        fullSearchPanel = new JPanel();
        fullSearchPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 0));
        fullSearchPanel = new JPanel();
        fullSearchPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 0));
        this.searchPanel = new JPanel();
        this.searchPanel.setName("Panel.Search");

        Dimension dimensionSearchPanel = new Dimension(195, 21);
        searchPanel.setPreferredSize(dimensionSearchPanel);
        searchPanel.setMinimumSize(dimensionSearchPanel);
        searchPanel.setSize(dimensionSearchPanel);
        // With no layout manager, the children are placed only by setBounds: the field covers x
        // 0–160 and the button sits at x 175 inside the 195-wide panel.
        searchPanel.setLayout(null);

        fieldSearch.setName("TextField.SearchBlack");
        fieldSearch.setFont(fontSearch);
        fieldSearch.setPreferredSize(new Dimension(160, 16));
        fieldSearch.setBounds(0, 2, 160, 16);
        searchPanel.add(fieldSearch);

        Dimension dimensionChosenButton = new Dimension(14, 14);
        this.searchButton.setPreferredSize(dimensionChosenButton);
        this.closeSearchButton.setPreferredSize(dimensionChosenButton);
        this.widesearchButton.setName("Button.WideSearch");
        this.widesearchButton.setFont(HelvFont.LIGHT.getFont(11));
        Dimension dimensionWideSearch = new Dimension(120, 20);
        this.widesearchButton.setPreferredSize(dimensionWideSearch);
        this.widesearchButton.setMinimumSize(dimensionWideSearch);
        this.widesearchButton.setSize(dimensionWideSearch);

        // Sets chosenButton, which must be non-null before its bounds are set and it is added
        // below.
        setSearchButton();

        Rectangle rectangleSearchButton = new Rectangle(175, 3, 14, 14);
        this.searchButton.setBounds(rectangleSearchButton);
        this.closeSearchButton.setBounds(rectangleSearchButton);
        chosenButton.setBounds(rectangleSearchButton);
        searchPanel.add(chosenButton);

        this.widesearchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Expanding is allowed only from the collapsed state: 58 is below 100, while an
                // open wide panel (175) ignores the click.
                int heightPanel = FilterPanel.this.getSize().height;
                if (heightPanel < 100) {
                    fieldSearch.setName("TextField.SearchBlack");
                    fieldSearch.setFont(fontSearch);
                    openWideSearch();
                }
            }
        });
    }

    /**
     * Synchronized so that overlapping refreshes cannot interleave their removeAll/add sequences.
     * It needs init to have run first, because contentTypeSelector and menuItem are only set
     * there.
     */
    public synchronized void update(ClientContentFilter contentFilter) {
        this.contentFilter = contentFilter;
        ContentTypeEnum selectedPanel = contentFilter.getContentType();
        this.contentTypeSelector.update(selectedPanel, contentFilter.getAuthor());
        String searchQuery = contentFilter.getSearchQuery();
        boolean focusOwner = this.fieldSearch.isFocusOwner();
        // A blank query shows the magnifier button; a non-blank one shows the clear button and
        // collapses an open wide search, which also fires an empty ExtendedSearchEvent with close
        // set to true.
        if (StringUtils.isBlank(searchQuery)) {
            this.showSearch = false;
            this.chosenButton = searchButton;
        } else {
            this.showSearch = true;
            this.chosenButton = closeSearchButton;
            if (this.getSize().height > 100) {
                closeWideSearch();
            }
        }

        // Both containers are emptied and refilled so the newly chosen button and the optional
        // wide-search button replace the old ones.
        this.fullSearchPanel.removeAll();
        this.searchPanel.removeAll();
        this.searchPanel.add(fieldSearch);

        // && binds tighter than ||, so the wide-search button is added for the online catalog
        // unless the type is IPTV, and always for the offline catalog; for example, ONLINE_CATALOG
        // with IPTV takes the else branch.
        if (this.menuItem == MainMenuItem.ONLINE_CATALOG && ContentTypeEnum.IPTV != selectedPanel || this.menuItem == MainMenuItem.OFFLINE_CATALOG) {
            this.fullSearchPanel.add(this.searchPanel);
            this.fullSearchPanel.add(widesearchButton);
        } else {
            this.fullSearchPanel.add(this.searchPanel);
            this.chosenButton.setBounds(175, 3, 14, 14);
        }
        this.searchPanel.add(chosenButton);

        // Chat uses chatParametersPanel in row 1 instead of the tag filter, so the tag filter is
        // left alone there.
        if (this.menuItem != MainMenuItem.CHAT) {
            this.contentHolderFilter.update(contentFilter, menuItem);
        }

        Login login = model.getLogin();
        // The button exists only outside chat and IPTV. It is visible only while logged in, and
        // shown pressed when the filter is restricted to an author.
        if (this.myContentButton != null) {
            this.myContentButton.setVisible(login != null);
            this.myContentButton.getModel().setSelected(contentFilter.getAuthor() != null);
        }
        if (this.menuItem == MainMenuItem.ONLINE_CATALOG || this.menuItem == MainMenuItem.OFFLINE_CATALOG) {
            if (wideSearchPanelVisible) {
                this.wideSearchPanel.update(selectedPanel);
            } else if (contentFilter.isQualityFilter()) {
                try {
                    this.remove(this.contentHolderFilter);
                } catch (Exception e) {
                }
                this.qualityFilter.update(contentFilter);
                CatalogModel catalogModel = contentFilter.getCatalogModel();
                if (CatalogModelType.CATALOG == catalogModel.getCatalogModelType()) {
                    this.add(
                            this.qualityFilter,
                            new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 4, 0), 0, 0)
                    );
                }
            } else {
                try {
                    this.remove(this.qualityFilter);
                } catch (Exception e) {
                }
                this.add(
                        this.contentHolderFilter,
                        new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 4, 0), 0, 0)
                );
            }
            // Choosing IPTV while expanded collapses the panel but sets the flag back to true.
            // When a non-IPTV type is chosen later, with the height at 58 and the flag still set,
            // the branch below reopens it.
            if (ContentTypeEnum.IPTV == selectedPanel && this.getSize().height > 100) {
                closeWideSearchPanel();
                wideSearchPanelVisible = true;
            } else if (ContentTypeEnum.IPTV != selectedPanel && this.getSize().height < 100 && wideSearchPanelVisible) {
                openWideSearch();
            }
        }

        // Focus is captured before the rebuild and restored afterwards, so typing in the field is
        // not interrupted by the refresh.
        if (focusOwner) {
            fieldSearch.requestFocus();
        }

        super.update();
    }

    /**
     * Sets up listeners, the selector and the grid for one menu item; the constructor alone leaves
     * the panel unusable for update.
     */
    public void init(FilterPanelListener pFilterPanelListener, MainMenuItem mainMenuItem) {
        super.init();
        this.filterPanelListener = pFilterPanelListener;
        this.menuItem = mainMenuItem;
        this.contentHolderFilter.init(pFilterPanelListener);
        if (this.menuItem == MainMenuItem.OFFLINE_CATALOG || this.menuItem == MainMenuItem.ONLINE_CATALOG) {
            this.qualityFilter.init(pFilterPanelListener);

            // The first action runs an extended search with the wide panel's current filters
            // (close = false) against the offline catalog when this bar serves it, and against the
            // online catalog otherwise; the second action collapses the panel and clears the
            // filters.
            this.wideSearchPanel.init(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    List<AbstractInfoField> filters = wideSearchPanel.getFilters();
                    eventDispatcher.fireEvent(new ExtendedSearchEvent(this, MainMenuItem.OFFLINE_CATALOG == menuItem ? model.getOfflineCatalog() : model.getOnlineCatalog(), filters, false));
                }
            }, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeWideSearch();
                }
            });
        }
        this.setLayout(new GridBagLayout());

        // Single clicks on the selector report the chosen content type; a double click is treated
        // the same as the add-content button.
        contentTypeSelector = new ContentTypeSelector() {
            @Override
            protected void onContentTypeSelect(ContentTypeEnum panelId) {
                filterPanelListener.onSelectContentType(panelId);
            }

            @Override
            protected void onDoubleClick() {
                filterPanelListener.onAddContent();
            }
        };
        if (menuItem == MainMenuItem.SUBSCRIPTION_CATALOG) {
            contentTypeSelector.setEventDispatcher(eventDispatcher);
        }
        // Only downloads and chat pass an extra label to the selector; every other menu item
        // passes null.
        String showAll = null;
        if (MainMenuItem.DOWNLOADS == this.menuItem) {
            showAll = "Все";
        } else if (MainMenuItem.CHAT == this.menuItem) {
            showAll = "Общий";
        }
        contentTypeSelector.init(showAll, false);
        // The right inset reserves room for rightPanel, which shares row 0 with the selector: 100
        // px for downloads and the offline catalog, 130 for the online catalog, 0 elsewhere.
        int rightSide = 0;
        if (MainMenuItem.DOWNLOADS == this.menuItem || MainMenuItem.OFFLINE_CATALOG == this.menuItem) {
            rightSide = 100;
        } else if (MainMenuItem.ONLINE_CATALOG == this.menuItem) {
            rightSide = 130;
        }
        // The IPTV menu gets no content-type selector at all.
        if (MainMenuItem.IPTV != this.menuItem) {
            add(this.contentTypeSelector,
                    new GridBagConstraints(0, 0, 2, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, rightSide), 0, 0));
        }

        // rightPanel sits in column 1 of row 0, on top of the right end of the selector, which
        // spans both columns.
        rightPanel = new JPanel();
        rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 1));
        add(rightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(1, 0, 0, 0), 0, 0));

        if (MainMenuItem.CHAT != this.menuItem && MainMenuItem.IPTV != this.menuItem) {
            createMyContentButton();
        }

        // Created here but only shown after a UserEnteredEvent in the online catalog, and taken
        // away again by FilterPanelUpate.
        this.addContent = new JButton();
        this.addContent.setName("Button.GreenCirclePlus");
        Dimension addContentD = new Dimension(18, 19);
        this.addContent.setPreferredSize(addContentD);
        this.addContent.setSize(addContentD);
        this.addContent.setMinimumSize(addContentD);
        this.addContent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent arg0) {
                filterPanelListener.onAddContent();
            }
        });
        add(this.contentHolderFilter,
                new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 0), 0, 0));

        // The tag filter and the search box share the cell (0,1). The search box has no weight and
        // is anchored bottom-right, so it sits at the right end of the row the tag filter fills.
        add(this.fullSearchPanel,
                new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(8, 0, 6, 6), 0, 0));

        // Searching swaps in the clear button; clearing swaps back, empties the field and searches
        // with an empty string to drop the query.
        this.searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                filterPanelListener.onSearch(fieldSearch.getText());
                setClearButton();
            }
        });
        this.closeSearchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                setSearchButton();
                fieldSearch.setText("");
                filterPanelListener.onSearch(fieldSearch.getText());
            }
        });

        // Enter pressed while the field has focus runs the same search as the magnifier button.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        this.fieldSearch.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                filterPanelListener.onSearch(fieldSearch.getText());
                setClearButton();
            }
        }, stroke, JComponent.WHEN_FOCUSED);
        addListeners();
    }

    /**
     * Registered once per init. Several handlers capture menuItem, so they rely on init having set
     * it first.
     */
    private void addListeners() {
        eventDispatcher.addListener(UserEnteredEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                if (menuItem == MainMenuItem.ONLINE_CATALOG) {
                    rightPanel.add(FilterPanel.this.addContent);
                }
            }
        });
        // Turning focusability off and back on makes the field give up keyboard focus after a
        // click in the content list.
        eventDispatcher.addListener(EventClickContentList.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                try {
                    FilterPanel.this.fieldSearch.setFocusable(false);
                } catch (Exception e) {
                } finally {
                    FilterPanel.this.fieldSearch.setFocusable(true);
                }
            }
        });
        eventDispatcher.addListener(ContentTypeSelectEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                fieldSearch.setText("");
            }
        });
        eventDispatcher.addListener(MainMenuSelectedEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                fieldSearch.setText("");
            }
        });
        eventDispatcher.addListener(FilterPanelUpate.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                try {
                    rightPanel.remove(FilterPanel.this.addContent);
                } catch (Exception e) {
                }
            }
        });
        // The listener is bound to the catalog this bar serves. Only filter values set from a
        // content description collapse the wide panel.
        eventDispatcher.addListener(EventSetFilterValue.class, new CatalogEventListener(MainMenuItem.OFFLINE_CATALOG == menuItem ? model.getOfflineCatalog() : model.getOnlineCatalog()) {
            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                EventSetFilterValue event = (EventSetFilterValue) catalogEvent;
                Object source = event.getSource();
                if (source instanceof ContentDescription) {
                    checkClosingWidesearch(catalogEvent);
                }
            }
        });
        eventDispatcher.addListener(OpenContentFromNewsPanelEvent.class, new CatalogEventListener(MainMenuItem.OFFLINE_CATALOG == menuItem ? model.getOfflineCatalog() : model.getOnlineCatalog()) {
            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                checkClosingWidesearch(catalogEvent);
            }
        });
        // Restores the field text from the last filter, which may differ from what was left typed
        // in the field.
        eventDispatcher.addListener(CategorySelectEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                if (contentFilter != null) {
                    fieldSearch.setText(contentFilter.getSearchQuery());
                }
            }
        });
    }

    /**
     * Collapses the panel without firing an ExtendedSearchEvent, unlike closeWideSearch, so the
     * current search result is kept.
     */
    private void checkClosingWidesearch(CatalogEvent catalogEvent) {
        // A height above 100 means the wide search panel is open
        if ((menuItem == MainMenuItem.OFFLINE_CATALOG || menuItem == MainMenuItem.ONLINE_CATALOG) && getSize().height > 100) {
            closeWideSearchPanel();
        }
    }

    /**
     * Its data key "MY_CONTENT" is attached to the toggle; a click only forwards to the listener,
     * and update sets the pressed state from the filter's author.
     */
    private void createMyContentButton() {
        myContentButton = new MyToggleButton("Мои Раздачи");
        myContentButton.setName("Button.Down");
        myContentButton.setFont(HelvFont.MEDIUM.getFont(11));
        myContentButton.setData("MY_CONTENT");
        rightPanel.add(myContentButton);
        myContentButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                filterPanelListener.onSelectMyContent();
            }
        });
    }

    public void enableSearchPanel(boolean visible) {
        this.fullSearchPanel.setVisible(visible);
    }

    /**
     * Both helpers swap the button and then call the inherited no-arg update; they do not rebuild
     * searchPanel, which update(ClientContentFilter) does.
     */
    private void setClearButton() {
        chosenButton = closeSearchButton;
        update();
    }

    private void setSearchButton() {
        chosenButton = searchButton;
        update();
    }

    /**
     * The downloads view refreshes from the filter its model holds.
     */
    public void setDownloadModel(DownloadsModel downloadsModel) {
        update(downloadsModel.getContentFilter());
    }

    /**
     * Replaces the tag filter and the search box with the chat parameters panel. A gridwidth of 0
     * is GridBagConstraints.REMAINDER, so the panel spans to the end of row 1.
     */
    public void setChatModel(ChatModel chatModel) {
        chatParametersPanel.setChatModel(chatModel);

        this.remove(contentHolderFilter);
        this.remove(this.fullSearchPanel);
        this.add(
                this.chatParametersPanel,
                new GridBagConstraints(0, 1, 0, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 4, 0), 0, 0)
        );
        repaint();
    }

    public void updateChatParameters() {
        chatParametersPanel.update();
    }

    /**
     * The quality filter is removed only for catalog menus, the only ones where init sets it up;
     * the tag filter and search box are always removed to make room.
     */
    private void openWideSearch() {
        if (this.menuItem == MainMenuItem.ONLINE_CATALOG || this.menuItem == MainMenuItem.OFFLINE_CATALOG) {
            try {
                remove(qualityFilter);
            } catch (Exception e) {
            }
        }
        try {
            remove(contentHolderFilter);
        } catch (Exception e) {
        }

        try {
            remove(this.fullSearchPanel);
        } catch (Exception e) {
        }

        // Keeps the current width and grows the height to 175. This crosses the 100 threshold that
        // the other methods read as "expanded".
        Dimension dimension = new Dimension(this.getWidth(), 175);
        this.setPreferredSize(dimension);
        this.setSize(dimension);
        this.setMinimumSize(dimension);

        add(this.wideSearchPanel,
                new GridBagConstraints(0, 1, 0, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0)
        );

        // Opening also clears the search text and fires an empty ExtendedSearchEvent with close =
        // false, so the wide panel starts from an unfiltered list.
        wideSearchPanelVisible = true;
        fieldSearch.setText("");
        cleanAllFilters(false);
    }

    /**
     * Unlike closeWideSearchPanel, this also fires an empty ExtendedSearchEvent with close = true.
     */
    private void closeWideSearch() {
        closeWideSearchPanel();
        cleanAllFilters(true);
    }

    /**
     * The event goes to the offline catalog when this bar serves it, and to the online catalog for
     * every other menu item.
     */
    private void cleanAllFilters(boolean close) {
        eventDispatcher.fireEvent(new ExtendedSearchEvent(this, MainMenuItem.OFFLINE_CATALOG == menuItem ? model.getOfflineCatalog() : model.getOnlineCatalog(), new LinkedList<AbstractInfoField>(), close));
    }

    /**
     * Filters are cleared before the panel is removed, so a later reopen starts empty. The flag is
     * reset only if the removal returns without throwing.
     */
    private void closeWideSearchPanel() {
        wideSearchPanel.clearFilters();
        try {
            remove(wideSearchPanel);
            wideSearchPanelVisible = false;
        } catch (Exception e) {
        }
        // Shrinks back to height 58 at the current width, below the 100 threshold used elsewhere.
        Dimension dimension = new Dimension(this.getWidth(), 58);
        this.setPreferredSize(dimension);
        this.setSize(dimension);
        this.setMinimumSize(dimension);

        // Always restores the tag filter, not the quality filter; the next
        // update(ClientContentFilter) decides between them again.
        add(this.contentHolderFilter,
                new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 0), 0, 0)
        );
        add(this.fullSearchPanel,
                new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(8, 0, 6, 6), 0, 0)
        );
    }

    public MyToggleButton getMyContentButton() {
        return myContentButton;
    }

    public ContentTypeSelector getContentTypeSelector() {
        return contentTypeSelector;
    }
}
