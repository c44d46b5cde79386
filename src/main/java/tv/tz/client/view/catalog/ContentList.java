/*
 * Shows a long catalog list in a fixed pool of 111-pixel rows that are refilled and shifted as a
 * vertical scroll bar moves, rather than one component per entry. The bar's value is in pixels:
 * dividing it by 111 gives the index of the first shown entry, and the remainder is how far the
 * rows are pushed up. Scrolling, resizing and catalog events all lead to rebuildContentElements,
 * which sizes the pool and the bar's range, and to updateContentElements, which copies entries
 * from the CatalogModel into the rows. init must be called with a model first; until then the
 * model is null and rebuilds return early.
 */
package tv.tz.client.view.catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventViewListener;
import tv.tz.client.event.catalog.CategorySelectEvent;
import tv.tz.client.event.catalog.ContentTypeSelectEvent;
import tv.tz.client.event.catalog.EventSearch;
import tv.tz.client.event.catalog.ExtendedSearchEvent;
import tv.tz.client.event.catalog.SelectenContentChangedEvent;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.WaitComponentWrapper;

/**
 * Prototype scope makes the Spring container create a separate list, with its own rows and
 * listeners, for each lookup.
 */
@Named
@Scope("prototype")
public class ContentList extends JPanel implements AdjustmentListener {

    /**
     * HTML text put into a row whose entry in the model's list is still null.
     */
    private static final String LOADING_STRING = "<html><body><font color='black'>Загрузка...</font></body></html>";
    private static final long serialVersionUID = -3844734166342900773L;
    private static final Logger log = LoggerFactory.getLogger(ContentList.class);
    /**
     * Pixels moved per arrow click; the wheel step below is 1.8 times this, rounded: 16 * 1.8 =
     * 28.8, so 29.
     */
    private static final int SCROLL_BUTTON_INCREMENT = 16;
    private static final int MOUSE_WHEEL_INREMENT = (int) Math.round(SCROLL_BUTTON_INCREMENT * 1.8);
    public static final int CONTENT_ELEMENT_INSTANCE = 0;
    public static final int VISIBLE_CONTENT_MIDDLE = 10;

    /**
     * Period in milliseconds of the timer task that runs while the thumb is held, and the age
     * after which lastScrollTime is reset.
     */
    private static final long GET_SCROLLED_DELAY = 500l;

    /**
     * Pool of row components, locked by the synchronized blocks that read or replace its rows; its
     * size is set only in rebuildContentElements.
     */
    private LinkedList<ContentElement> contentElementsList;
    /**
     * Has no layout manager, so each row's position comes from setBounds and setComponentLocation.
     */
    private final JPanel contentPanel;

    private JScrollBar scrollBar;

    @Inject
    private EventDispatcher eventDispatcher;

    private CatalogModel catalogModel;
    private WaitComponentWrapper waitComponentWrapper;

    /**
     * Pending timer task, or null when none; the null check in getContentOnScrollStop keeps at
     * most one chain scheduled from there.
     */
    private ScheduledFuture<?> getScrooledContentTask;

    @Inject
    private ClientTimer timer;

    /**
     * Time of the last scroll bar adjustment in epoch milliseconds, or -1 once the timer task
     * finds it older than GET_SCROLLED_DELAY.
     */
    private long lastScrollTime = -1;

    public ContentList() {
        setName("Panel.MyPanel");
        JPanel rootPanel = new JPanel();

        setLayout(new GridBagLayout());

        // The wrapper lets a wait panel be shown over the rows while the model is still loading
        // the list; update toggles it.
        waitComponentWrapper = new WaitComponentWrapper();
        waitComponentWrapper.warpComponent(rootPanel);


        add(waitComponentWrapper, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        rootPanel.setLayout(new BorderLayout());

        contentPanel = new JPanel();
        rootPanel.add(getContentPanel(), BorderLayout.CENTER);
        getContentPanel().setLayout(null);

        // The field is still null here, so getScrollBar returns a new vertical bar, which is
        // stored from now on.
        scrollBar = getScrollBar();
        scrollBar.setName("ScrollBar.WhiteMinHeight");
        scrollBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Releasing the bar requests content for where it stopped and ends the timer chain
                // that the press started.
                fireScolledEvent();
                if (getScrooledContentTask != null) {
                    getScrooledContentTask.cancel(true);
                    getScrooledContentTask = null;
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                int value = getScrollBar().getValue();
                int maxValue = getScrollBar().getMaximum();
                // An empty bar, with value and maximum both 0, has nothing to scroll, so no timer
                // is started.
                if (value == 0 && maxValue == 0) {
                    return;
                }
                getContentOnScrollStop();
            }
        });
        rootPanel.add(scrollBar, BorderLayout.EAST);
        scrollBar.addAdjustmentListener(this);
        scrollBar.setUnitIncrement(SCROLL_BUTTON_INCREMENT);

        contentElementsList = new LinkedList<ContentElement>();
        // catalogModel is still null here, so this call returns at once; rows are first made after
        // init, on a resize or a catalog change.
        rebuildContentElements();

        getContentPanel().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                rebuildContentElements();
                // updateSize true stretches every row to the new panel width; request true is
                // passed on to getContentInfos.
                updateContentElements(getScrollBar().getValue(), true, true);
            }
        });

        addMouseWheelListener(new MouseWheelListener() {

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // A negative rotation (wheel up) scrolls up 29 pixels, zero or positive
                        // scrolls down 29. Only the low end is clamped here; the bar's own model
                        // keeps the value at or below its maximum minus extent.
                        int notches = e.getWheelRotation();
                        int increment = MOUSE_WHEEL_INREMENT;
                        if (notches < 0) {
                            increment = -MOUSE_WHEEL_INREMENT;
                        }
                        int value = getScrollBar().getValue() + increment;
                        if (value < 0) {
                            value = 0;
                        }
                        // A changed value fires adjustmentValueChanged, which refills and moves
                        // the rows.
                        getScrollBar().setValue(value);
                    }
                });

            }
        });
    }

    /**
     * Runs for each CatalogChangedEvent. While the model waits for the list and the wait panel is
     * hidden, the call only shows the panel and returns; otherwise it rebuilds the pool, refills
     * the rows with a data request and hides the wait panel once waiting has ended.
     */
    protected synchronized void update() {
        if (!waitComponentWrapper.getWaitPanel().isVisible() && catalogModel.isWaitForContentList()) {
            waitComponentWrapper.getWaitPanel().setVisible(true);
            return;
        }

        if (catalogModel == null) {
            return;
        }
        if (catalogModel.getContentList() == null) {
            return;
        }

        rebuildContentElements();

        updateContentElements(getScrollBar().getValue(), true, false);

        if (waitComponentWrapper.getWaitPanel().isVisible() && !catalogModel.isWaitForContentList()) {
            waitComponentWrapper.getWaitPanel().setVisible(false);
        }
    }

    /**
     * Top value of the scroll bar for a list of size entries: the pixels of entries beyond the
     * pool plus how far the pool's rows run past the panel. Example: 20 entries, 8 rows and a
     * 700-pixel panel give delta 888 - 700 = 188 and 12 * 111 + 188 = 1520. Never negative; 0 with
     * no rows.
     */
    private int calculateMaxScrollBarValue(int size) {
        if (contentElementsList.isEmpty()) {
            return 0;
        }
        double allComponentHeight = 111 * contentElementsList.size();
        int delta = 0;
        if (allComponentHeight > getContentPanel().getHeight()) {
            delta = (int) (allComponentHeight - getContentPanel().getHeight());
        }
        int maxValue = ((size - contentElementsList.size()) * 111) + delta;
        if (maxValue < 0) {
            maxValue = 0;
        }
        return maxValue;
    }

    /**
     * The work is posted to the event thread, so the synchronized lock covers only the posting.
     * The extent is chosen so that extent / (maxValue + extent) equals this list's height over the
     * height of all entries, which keeps the value range 0 to maxValue. Example: 700 pixels high
     * and 20 entries give ratio 700 / 2220 ≈ 0.315 and extent ≈ 0.315 * 1520 / 0.685 ≈ 700.
     */
    protected synchronized void setScrollBarValues(final int scrollValue, final int maxValue) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                int heightContentList = getHeight();
                float size = catalogModel.getContentListSize();
                float heightPanel = size * 111;
                // An empty list would give a zero divisor; 1 keeps the ratio finite.
                if (heightPanel == 0) {
                    heightPanel = 1;
                }
                float ratio = heightContentList / heightPanel;
                float extraHeight = 0;
                // When all entries fit (ratio 1 or more) the extent stays 0.
                if (ratio < 1) {
                    extraHeight = ratio * maxValue / (1 - ratio);
                } else {
                    ratio = 0;
                }
                // scrollValue is cut to maxValue, so a zero maximum puts the thumb at 0.
                getScrollBar().setValues(Math.min(scrollValue, maxValue), (int) extraHeight, 0, (int) (maxValue + extraHeight));
                getScrollBar().repaint();
            }
        });
    }

    /**
     * Fills the rows from the model's list starting at the entry under the scroll value; request
     * is passed to getContentInfos, and a null or empty list leaves every row as it was. Only the
     * first step rows are written; any rows after them keep their earlier content.
     */
    private synchronized void updateContentElements(int scrollValue, boolean request, boolean updateSize) {
        int offset = getOffset(scrollValue);

        // The returned list is indexed from entry 0, since subList below takes offset as an
        // absolute index.
        List<MiniAnthologyModel> contentList = catalogModel.getContentInfos(offset, request);
        if (contentList == null || contentList.isEmpty()) {
            return;
        }
        // Rows that can hold an entry: the smaller of the list and the pool.
        int countVisibleDownloadsInfo = Math.min(contentList.size(), contentElementsList.size());

        int step = Math.min(contentList.size() - offset, countVisibleDownloadsInfo);
        // Near the end of the list an offset past the bar's last one is moved back to it, where the
        // last entry ends the panel. Example: 20 entries and 8 rows in a 700 px panel, offset 15
        // gives step 5, then offset 13 and step 7.
        if (step < countVisibleDownloadsInfo) {
            offset = Math.min(offset, getOffset(calculateMaxScrollBarValue(contentList.size())));
            step = Math.min(contentList.size() - offset, countVisibleDownloadsInfo);
        }

        List<MiniAnthologyModel> anthologies = contentList.subList(offset, offset + step);

        for (int i = 0; i < Math.min(anthologies.size(), contentElementsList.size()); i++) {
            ContentElement contentElement = contentElementsList.get(i);
            MiniAnthologyModel miniAnthologyModel = anthologies.get(i);
            // A null entry is one not yet loaded; its row shows the loading text until a later
            // refill replaces it.
            if (miniAnthologyModel != null) {

                contentElement.clear();
                contentElement.setContentInfo(miniAnthologyModel);
                contentElement.setSelectedStyle();
            } else {
                contentElement.clear();
                contentElement.setDescriptionText(LOADING_STRING);
            }
			/* Изменение размеров элемента списка в соответствии с панелью*/
            if (updateSize) {
                contentElement.setSize(contentPanel.getWidth(), 111);
            }
        }
    }

    /**
     * Empties every row's content without removing rows from the panel; locks the pool against a
     * concurrent rebuild.
     */
    protected void clearContentElements() {
        if (contentElementsList != null) {
            synchronized (contentElementsList) {
                for (ContentElement component : contentElementsList) {
                    component.clear();
                }
            }
        }
    }

    private double getAllComponentHeight() {
        if (contentElementsList.isEmpty()) {
            return 0;
        }
        ContentElement first = contentElementsList.getFirst();
        Dimension componentSize = first.getSize();
        int countComponents = contentElementsList.size() - 1;
        double componentHeight = componentSize.getHeight();
        double totalHeight = componentHeight * countComponents + (countComponents - 1) * 0;
        return totalHeight;
    }

    /**
     * Runs on every change of the bar, including setValue calls from this class. Clearing the
     * model's offset makes the next rebuild take the bar's value instead of a stored offset. While
     * the thumb is dragged rows are filled with request false; the request is made when adjusting
     * ends.
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        catalogModel.setOffset(null);
        int scrollValue = getScrollBar().getValue();
        lastScrollTime = System.currentTimeMillis();

        updateContentElements(scrollValue, !e.getValueIsAdjusting(), false);
        setComponentLocation(scrollValue);
    }

    /**
     * Places the first row value % 111 pixels above the panel top and stacks each next row
     * directly under the previous one, so content moves by single pixels though rows are filled
     * per entry. Example: value 250 shows entry 2 first, its row at y = -28.
     */
    private void setComponentLocation(int scrollValue) {
        if (contentElementsList == null || contentElementsList.isEmpty()) {
            return;
        }
        ContentElement first = contentElementsList.getFirst();
        int delta = scrollValue % 111;
        int y = 0;
        y = 0 - delta;
        first.setLocation(0, y);
        for (int i = 1; i < contentElementsList.size(); i++) {
            ContentElement prevComponent = contentElementsList.get(i - 1);
            y = prevComponent.getY();
            ContentElement currentComponent = contentElementsList.get(i);
            int currentComponentY = y + currentComponent.getHeight() + 0;
            int currentComponentX = 0;
            currentComponent.setLocation(currentComponentX, currentComponentY);
        }
    }

    /**
     * Returns a new vertical bar (orientation 1) with all values 0, not stored, when the field is
     * null, which is the case only before the constructor assigns it.
     */
    private JScrollBar getScrollBar() {
        if (scrollBar == null) {
            return new JScrollBar(1, 0, 0, 0, 0);
        }
        return scrollBar;
    }

    /**
     * Sizes the pool to the panel, then sets the bar's range and value. Rows are recreated only
     * when the needed count differs from the current one, so a resize that keeps the count keeps
     * the rows.
     */
    private void rebuildContentElements() {
        if (catalogModel == null) {
            return;
        }

        if (contentElementsList != null) {
            synchronized (contentElementsList) {
                int listSize = catalogModel.getContentListSize();
                // Two rows beyond the rounded number that fit keep the panel covered when rows are
                // shifted up by up to 110 pixels. Example: a 700-pixel panel gives round(6.31) + 2
                // = 8 rows, or fewer if the list is shorter.
                int componentCount = (int) Math.round(getContentPanel().getHeight() / 111.0) + 2;
                int countVisibleDownloadsInfo = Math.min(listSize, componentCount);
                if (countVisibleDownloadsInfo != contentElementsList.size()) {
                    contentElementsList.clear();
                    getContentPanel().removeAll();
                    // Resets the bar while the pool is replaced; its range is set again below.
                    setScrollBarValues(0, 0);

                    for (int i = 0; i < countVisibleDownloadsInfo; i++) {
                        ContentElement comp = new ContentElement(catalogModel, getScrollBar());
                        comp.setBounds(0, 0 + (111 * i), contentPanel.getWidth(), 111);
                        contentElementsList.add(comp);
                        getContentPanel().add(comp);
                    }
                }

                int getVisibleComponentsCount = contentElementsList.size();
                if (getVisibleComponentsCount != 0) {
                    getVisibleComponentsCount--;
                }

                int value = 0;
                if (listSize < getVisibleComponentsCount) {
                    setScrollBarValues(0, 0);
                } else {
                    int maxValue = calculateMaxScrollBarValue(catalogModel.getContentListSize());
                    Integer offset = catalogModel.getOffset();
                    // A stored model offset, counted in entries, wins over the bar's current
                    // value; adjustmentValueChanged clears it on the next scroll.
                    if (offset != null) {
                        value = offset * 111;
                    } else {
                        value = getScrollBar().getValue();
                    }
                    // Clamping to the new maximum keeps a shorter list from leaving the bar past
                    // its end.
                    setScrollBarValues(Math.min(value, maxValue), maxValue);
                }
            }
        }
    }

    /**
     * Binds the list to a model and subscribes to catalog events; eventDispatcher is an injected
     * field, so this runs after injection, and each call adds all listeners again. Category,
     * content type and both search events reset the bar to 0; a change of selected content scrolls
     * to that content's offset.
     */
    public void init(final CatalogModel catalogModel) {
        getContentPanel().setPreferredSize(new Dimension(getWidth(), getHeight()));

        this.catalogModel = catalogModel;
        eventDispatcher.addListener(CatalogChangedEvent.class, new CatalogEventViewListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                update();
            }
        });

        eventDispatcher.addListener(CategorySelectEvent.class, new CatalogEventViewListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                setScrollBarValues(0, 0);
            }
        });

        eventDispatcher.addListener(EventSearch.class, new CatalogEventViewListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                setScrollBarValues(0, 0);
            }
        });

        eventDispatcher.addListener(ExtendedSearchEvent.class, new CatalogEventViewListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                setScrollBarValues(0, 0);
            }
        });

        eventDispatcher.addListener(ContentTypeSelectEvent.class, new CatalogEventViewListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                setScrollBarValues(0, 0);
            }
        });

        eventDispatcher.addListener(SelectenContentChangedEvent.class, new CatalogEventViewListener(catalogModel) {
            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                SelectenContentChangedEvent event = (SelectenContentChangedEvent) catalogEvent;
                selectNeighboringElement(event.getOffset());
            }
        });
    }

    protected JPanel getContentPanel() {
        return contentPanel;
    }

    /**
     * Entry index under a pixel value, rounded down: 250 gives 2.
     */
    protected int getOffset(int scrollValue) {
        return scrollValue / 111;
    }

    /**
     * First pixel of an entry's row: 2 gives 222.
     */
    protected int getScrollValue(int offset) {
        return offset * 111;
    }

    /**
     * Starts a chain of timer tasks 500 ms apart while the bar is held. Each run resets
     * lastScrollTime to -1 once no scroll has come for over 500 ms, clears the field and schedules
     * the next run; the chain stops when mouseReleased cancels and clears the task. A pending task
     * makes further calls return at once.
     */
    private void getContentOnScrollStop() {
        if (getScrooledContentTask != null) {
            return;
        }

        this.getScrooledContentTask = timer.schedule(new ClientTimerTask() {

            @Override
            protected void execute() {
                if (lastScrollTime != -1 && System.currentTimeMillis() - lastScrollTime > GET_SCROLLED_DELAY) {
                    lastScrollTime = -1;
                }
                getScrooledContentTask = null;
                getContentOnScrollStop();
                return;
            }
        }, GET_SCROLLED_DELAY);
    }

    /**
     * Refills the rows at the bar's current value with a data request.
     */
    protected void fireScolledEvent() {
        int value = getScrollBar().getValue();
        updateContentElements(value, true, false);
    }

    /**
     * Runs later on the event thread, and the new value flows through adjustmentValueChanged like
     * any scroll. Example: offset 3 sets the bar to 333.
     */
    private void selectNeighboringElement(final int offset) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                getScrollBar().setValue(getScrollValue(offset));
            }
        });
    }
}
