/*
 * Shows the downloads list as a virtual scrolling view. Only enough row components to fill the
 * visible height are built, and they are refilled and shifted as the custom scroll bar moves.
 * Dispatcher events go through updateTask, which limits redraws to one per 500 ms. The update
 * method then, on the Swing thread, recomputes per-row heights, rebuilds rows when those heights
 * change, positions them and fills them with data. The sizes list of row heights is the shared
 * state that getOffset, setComponentLocation and the scroll bar range all read. Filter and search
 * choices are not applied here; they are sent out as events.
 */
package tv.tz.client.view.downloads;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.registration.Login;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.MainView;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.DownloadsFilterChanged;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.MainMenuSelectedEvent;
import tv.tz.client.event.SearchDownloadPanelEvent;
import tv.tz.client.event.TorrentStateUpdated;
import tv.tz.client.event.UpdateDownloadsFiltersUIEvent;
import tv.tz.client.event.UpdateDownloadsUIEvent;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadInfoFile;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.view.AbstractViewPanel;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.ParentPinCodeDialog;
import tv.tz.client.view.filter.FilterPanel;
import tv.tz.client.view.filter.FilterPanelListener;
import tv.tz.util.AplicationContextHolder;

@Named
@Scope("prototype")
public class DownloadsPanel extends AbstractViewPanel implements AdjustmentListener {

	
	private static final long serialVersionUID = -5342640717247818366L;

	private static final Logger log = LoggerFactory.getLogger(DownloadsPanel.class);
	
	/**
	 * Pixels moved per wheel event; only the sign of the wheel rotation is used, not the number of
	 * notches.
	 */
	private static int MOUSE_WHEEL_INREMENT = 29;
	

	@Inject
	private FilterPanel filterPanel;
	
	@Inject
	private Model model;
	
	@Inject
	private EventDispatcher eventDispatcher;
	
	@Inject
	private DownloadsModel downloadsModel;
	
	private GridBagLayout layout;
	
	private JPanel panel;
	
	private ParentPinCodeDialog codeDialog;

	/**
	 * Time in milliseconds of the last redraw started through updateTask; used to throttle
	 * redraws.
	 */
	private long lastUIRefresh = 0;
	
	@Inject
	private ClientTimer clientTimer;
	
	/**
	 * Non-null while a delayed redraw is pending; updateTask returns early while it is set, so a
	 * burst of events collapses into one redraw.
	 */
	private	ScheduledFuture<?> updateFuture;
	
	/**
	 * Row components for the visible window; index 0 shows the row at the current offset.
	 */
	private LinkedList<DownloadElement> downloadElements = new LinkedList<DownloadElement>();
	
	/**
	 * Height of each download row in model order (the file or plain element height); getOffset
	 * walks it to turn a scroll value into a row index.
	 */
	private List<Integer> sizes = new ArrayList<Integer>();

	private DownloadsJScrollBar scrollBar;
	
	/**
	 * Sum of all row heights, the full scrollable content height, recomputed in update.
	 */
	private int totalScroolPanelHeight;

	/**
	 * Height covered by the rows built in rebuildDownloadsElements, counted only until it reaches
	 * the panel height.
	 */
	private int totalVisibleHeight;

	/**
	 * Guards updateFuture and lastUIRefresh between dispatcher threads and the timer thread.
	 */
	private Object lock = new Object();
	

	@Override
	public void init() {
		super.init();
		
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);
		
		// Created before getDownloadListPanel runs, because that method places it beside the list.
		this.scrollBar = new DownloadsJScrollBar(this);
		
		filterPanel.init(new FilterPanelListener() {
			
			@Override
			public void onSelectContentType(ContentTypeEnum contentTypeEnum) {
				fireContentFilterChanged();
			}
			
			@Override
			public void onAddContent() {
			}

			@Override
			public void onSearch(String value) {
				SearchDownloadPanelEvent event = new SearchDownloadPanelEvent(this, value);
				eventDispatcher.fireEvent(event);	
			}
			
			@Override
			public void onSelectMyContent() {
				fireContentFilterChanged();
			}
			
			@Override
			public void onSelectQualityFilter(AbstractInfoField tagType, String value, boolean selected) {
			}
			
		}, MainMenuItem.DOWNLOADS);
		
		filterPanel.enableSearchPanel(true);
		filterPanel.setDownloadModel(downloadsModel);
		
		// Filter panel in row 0 spanning the width; the list below gets all extra vertical space
		// through weighty 1.0.
		this.add(filterPanel.getView(), new GridBagConstraints(0, 0, 0, 1, 1.0, 0, 
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(getDownloadListPanel(), new GridBagConstraints(0, 1, 1, 0, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 100));
		
		this.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(final MouseWheelEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
		                // Example: value 10 and wheel up gives 10 - 29 = -19, clamped to 0; only
		                // the lower bound is enforced here.
		                int notches = e.getWheelRotation();
		                
		                int increment = MOUSE_WHEEL_INREMENT;
		                
		                if (notches < 0) {
		                	increment = -MOUSE_WHEEL_INREMENT;
		                }
		                
						int value = scrollBar.getValue() + increment;
						if (value < 0) {
							value = 0;
						}
						scrollBar.setValue(value);
					}
            	});
            }
            
        });
		
	}
	
	private JPanel getDownloadListPanel() {
		layout = new GridBagLayout();
		JPanel listPanel = new JPanel();
		listPanel.setLayout(layout);
		
        panel = new JPanel();
        
        panel.setName("Panel.ZebraWhite");
        
		panel.setLayout(layout);
		// A resize changes how many rows fit, so rows are rebuilt before being repositioned and
		// refilled, and true stretches each element to the new width.
		panel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				rebuildDownloadsElements();
				setComponentLocation(scrollBar.getValue());
				updateDownloadElements(true);
			}
		});
		
		listPanel.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
		
		listPanel.add(scrollBar, new GridBagConstraints(1, 0, 1, 1, 0, 0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0,0,0,0), 0, 0));
		
		
		return listPanel;	
	}
	
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// When scrolling crosses a row boundary, the first element's stored offset no longer
		// matches, so rows are rebuilt from the new offset; otherwise only positions shift. With
		// all heights 60, moving from 50 to 70 changes the offset from 0 to 1.
		if (downloadElements.isEmpty()) {
			// еще нет элементов
			return;
		}
		int value = scrollBar.getValue();
		
		int offset = getOffset(value);
		
		DownloadElement next = this.downloadElements.iterator().next();
		if (next.getOffset() != offset) {
			// надо перестроить все элементы
			rebuildDownloadsElements();
			updateDownloadElements(false);
		}
		
		setComponentLocation(value);
		
		super.update();
	}
	
	@Override
	protected void registerListeners() {
		super.registerListeners();

		
		// UI refresh and torrent state events both go through the throttled updateTask rather than
		// redrawing directly.
		this.eventDispatcher.addListener(UpdateDownloadsUIEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				updateTask();
			}
		});
		
		this.eventDispatcher.addListener(TorrentStateUpdated.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				updateTask();		
			}
		});
		
		this.eventDispatcher.addListener(MainMenuSelectedEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				MainMenuSelectedEvent event = (MainMenuSelectedEvent) appEvent;
				// Reacts only when the downloads menu item is chosen, refreshing both the list and
				// the filter panel from the model's current filter.
				if (MainMenuItem.DOWNLOADS == event.getMainMenuItem()) {
					updateTask();
					filterPanel.update(downloadsModel.getContentFilter());	
				}
			}
		});
		
		this.eventDispatcher.addListener(UpdateDownloadsFiltersUIEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ClientContentFilter contentFilter = downloadsModel.getContentFilter();
				filterPanel.update(contentFilter);
				// Emptying sizes makes the next update treat the heights as changed, resetting the
				// scroll bar to zero and rebuilding the rows.
				sizes.clear();
			}
		});
		
		
	}
	
	@Override
	protected void update() {
		// Runs on the Swing thread; exceptions are logged so that a failed refresh does not escape
		// into the event queue.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					if (typeModel == null) {
						return;
					}
					
					// A zero-sized panel has not been laid out, so the row count would be wrong;
					// the resize listener rebuilds once a size exists.
					if (panel.getHeight() == 0 && panel.getWidth() == 0) {
						// панель еще не отрисована
						return;
					}
		
					List<DownloadInfo> downInfos = downloadsModel.getDownInfos();
					
					if (downInfos.isEmpty()) {
						// нет загрузок
						clearAllDownloadsElements();
						DownloadsPanel.super.update();
						return;
					}
					
					totalScroolPanelHeight = 0;
					List<Integer> newSizes = new ArrayList<Integer>();
	
					// Example: three downloads where only the first has files give sizes [file
					// height, plain height, plain height], and the total is their sum.
					for (DownloadInfo downloadInfo : downInfos) {
						if (downloadInfo instanceof DownloadInfoFile) {
							newSizes.add(DownloadFileElement.ELEMENT_HEIGHT);
							totalScroolPanelHeight += DownloadFileElement.ELEMENT_HEIGHT;
						} else {
							newSizes.add(DownloadElement.ELEMENT_HEIGHT);
							totalScroolPanelHeight += DownloadElement.ELEMENT_HEIGHT;
						}
					}
					
					// размеры элементов изменились
					if (!isEqualCollection(sizes, newSizes)) {
						// Indexes of the first and last file rows come from the old sizes, before
						// newSizes replaces them.
						int offset = getOffset(scrollBar.getValue());
						int startIndex = sizes.indexOf(DownloadFileElement.ELEMENT_HEIGHT);
						int endIndex = sizes.lastIndexOf(DownloadFileElement.ELEMENT_HEIGHT);
						
						if (sizes.isEmpty()) {
							// текущий список пустой
							setScrollBarValues(0, 0);
						} else {
							// If the view is past the first file row, it is pulled back by the
							// span between the first and last file rows. For example, file rows at
							// 2 and 5 move the value back by 3 file-row heights, clamped at 0.
							if (offset > startIndex) {
								// нужно проматывать назад
								int delta = (endIndex - startIndex) * DownloadFileElement.ELEMENT_HEIGHT;
								
								// обновление полосы прокрутки
								setScrollBarValues(Math.max(0, scrollBar.getValue() - delta), totalScroolPanelHeight);
								
							} else {
								// When everything fits in the visible height, the scroll position
								// is reset to 0; otherwise rebuildDownloadsElements sets the range
								// below.
								if (totalScroolPanelHeight < getHeight()) {
									// нет заполнения
									setScrollBarValues(0, totalScroolPanelHeight);
									
								}
							}
						}
						// Must be stored before rebuilding, because rebuildDownloadsElements and
						// getOffset read sizes.
						sizes = newSizes;
						rebuildDownloadsElements();
					}
					
					setComponentLocation(scrollBar.getValue());
					
					updateDownloadElements(false);
					
					DownloadsPanel.super.update();
				} catch (Exception e) {
					log.warn("Exception updating downloads panel", e);
				}
			}
		});
	}

	/**
	 * Builds a new filter whose author is the user id only when a login exists and the my-content
	 * toggle is selected, plus the selected content type, then fires DownloadsFilterChanged for
	 * others to apply.
	 */
	protected void fireContentFilterChanged() {

		ContentFilter contentFilter = new ContentFilter();
		
		Login login = model.getLogin();
		
		if (login != null 
				&& filterPanel.getMyContentButton().getModel().isSelected()) {
			contentFilter.setAuthor(login.getUserId().toString());
		} else {
			contentFilter.setAuthor(null);
		}
		
		ContentTypeEnum selectedContentType = filterPanel.getContentTypeSelector().getSelectedContentType();
		contentFilter.setContentType(selectedContentType);
		
		eventDispatcher.fireEvent(new DownloadsFilterChanged(this, contentFilter));
		
	}
	
	/**
	 * Rebuilds the visible window starting at the row under the scroll value. Each pool slot is
	 * matched to its row's type, and a new bean is taken from the application context when the
	 * class checks require it. When the model runs out of rows, surplus pool entries are dropped.
	 * The scroll range is refreshed at the end.
	 */
	private void rebuildDownloadsElements() {
		List<DownloadInfo> downInfos = downloadsModel.getDownInfos();
		
		int uiOffset = getOffset(scrollBar.getValue());
		
		panel.removeAll();
		
		JPanel boxPanel = new JPanel();
		
		// A null layout keeps the positions given by setBounds and setLocation.
		boxPanel.setLayout(null);
		boxPanel.setPreferredSize(new Dimension(panel.getWidth(), panel.getHeight()));
		
		panel.add(boxPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2, 
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(1,1,0,2), 0, 0));
		
		int i = uiOffset;
		int j = 0;
		totalVisibleHeight = 0;
		int sumHeight = 0;
		
		// Builds one row beyond the visible height so a partly scrolled view has no gap. With a
		// 400-pixel panel and 60-pixel rows, the loop runs while the sum is at most 460 and stops
		// after 8 rows (480).
		while (sumHeight <= panel.getHeight() + DownloadElement.ELEMENT_HEIGHT) {
			DownloadInfo downloadInfo = i < downInfos.size() ? downInfos.get(i) : null;
			DownloadElement downloadElement = j < downloadElements.size() ? 
					downloadElements.get(j) : null;
			
			if (downloadInfo instanceof DownloadInfoFile) {
				// тип содержит файлы
				if (downloadElement == null 
						|| downloadElement instanceof DownloadElement) {
					// кусок UI для файловых закачек и еще нет такого элемента
					
					if (downloadElement != null) {
						downloadElements.remove(j);
					}
					
					downloadElement = AplicationContextHolder.getBean(DownloadFileElement.class);

					downloadElements.add(j, downloadElement);
				}

			} else if (downloadInfo instanceof DownloadInfo) {
				// без файлов
				if (downloadElement == null 
						|| downloadElement instanceof DownloadFileElement) {
					// кусок UI для закачек без файлов и еще нет такого элемента

					if (downloadElement != null) {
						downloadElements.remove(j);
					}

					downloadElement = AplicationContextHolder.getBean(DownloadElement.class);	
					downloadElements.add(j, downloadElement);
				}
				
			} else {
				// нет более элементов закачек
				while (downloadElements.size() > j) {
					downloadElements.remove(j);
				}
				break;
			}
			
			// This y uses the absolute row index; setComponentLocation later replaces it with
			// window-relative positions.
			downloadElement.setBounds(0, 0 + (int) downloadElement.getElementHeight() * i, 
					panel.getWidth(), (int) downloadElement.getElementHeight());
			// Records the offset the row was built for; adjustmentValueChanged compares it to
			// detect a row change.
			downloadElement.setOffset(uiOffset);
			
			boxPanel.add(downloadElement);
			
			sumHeight += downloadElement.getHeight();
			
			// Stops adding once the panel height is reached, so the value exceeds the panel by at
			// most one row.
			if (totalVisibleHeight < panel.getHeight()) {
				totalVisibleHeight += downloadElement.getElementHeight();
			}
			
			i++;
			j++;
		}

		
		int maxValue = calculateMaxScrollBarValue();
		
		// обновление полосы прокрутки
		setScrollBarValues(scrollBar.getValue(), maxValue);
	}

	/**
	 * Copies model rows from the current offset into the row components in order. The count is
	 * bounded by the rows left after the offset and by the pool size. With 10 rows, offset 8 and 8
	 * elements, the step is min(2, 8) = 2, so only the first two elements are updated.
	 */
	private void updateDownloadElements(boolean updateSize) {
		int scrollBarValue = scrollBar.getValue();
		int offset = getOffset(scrollBarValue);
		
		List<DownloadInfo> downInfos = downloadsModel.getDownInfos();
		
		if (downInfos.isEmpty()) {
			// нет элементов
			return;
		}
		
		int countVisibleDownloadsInfo = Math.min(downInfos.size(), downloadElements.size());
		int step = Math.min(downInfos.size() - offset, countVisibleDownloadsInfo);
		int toIndex = offset + step;
		
		List<DownloadInfo> dowloadsInfos = downInfos.subList(offset, toIndex);
		
		int min = Math.min(dowloadsInfos.size(), downloadElements.size());
		
		for (int i = 0; i < min; ++i) {
			DownloadElement downloadElement = downloadElements.get(i);
			DownloadInfo downloadInfo = dowloadsInfos.get(i);
			
			downloadElement.update(downloadInfo);
			if (updateSize) {
				downloadElement.setSize(panel.getWidth(), downloadElement.getHeight());
			}
		}
	}
	
	/**
	 * Resets all scrolling state to zero and shows a centered message, whose text differs when a
	 * search query is set.
	 */
	private void clearAllDownloadsElements() {
		panel.removeAll();
		this.downloadElements.clear();
		this.sizes.clear();
		this.totalScroolPanelHeight = 0;
		this.totalVisibleHeight = 0;
		
		this.setScrollBarValues(0, 0);
		
		JLabel nothing = new JLabel("Список загрузок пуст");
		
		String searchQuery = this.downloadsModel.getContentFilter().getSearchQuery();
		if (searchQuery != null && !searchQuery.isEmpty()) {
			nothing.setText("Соответствующие поиску загрузки не найдены");
		}
		
		nothing.setHorizontalAlignment(SwingUtilities.CENTER);
		nothing.setFont(HelvFont.NORMAL.getFont(14));
		
		this.panel.add(nothing, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
	}

	
	/**
	 * Opens a pin dialog for the download. Button 1 shows an error when the typed code is blank or
	 * differs from the parental pin; a matching code triggers nothing further here.
	 */
	private void showNeedPinCodeForContent(final DownloadInfo downloadInfo, final boolean watch) {
		codeDialog = new ParentPinCodeDialog(mainView, downloadInfo.getShareId(), MainMenuItem.DOWNLOADS, 
				new DialogListener() {
			
			@Override
			public void clickButton3() {
			}
			
			@Override
			public void clickButton2() {
			}
			
			@Override
			public void clickButton1() {
				String code = codeDialog.getTextCode();
				String pinCode = model.getParentalControlModel().getPinCode(); 
				if (!StringUtils.isNotBlank(code) 
						|| !pinCode.equals(code)) {
					FirstView.createMessageDialog(mainView, "Ошибка", "Введен неправильный пин-код");
				} 
			}
		});
		codeDialog.setVisible(true);
	}

	/**
	 * If the last redraw was under 500 ms ago, a redraw is scheduled for the remaining time;
	 * otherwise it runs now. For example, a redraw 200 ms ago gives a 300 ms delay. Redraws happen
	 * only under the look and feel that MainView.isFuturonLookAndFeel checks.
	 */
	private void updateTask() {
		synchronized (lock) {
			ScheduledExecutorService executorService = clientTimer.getScheduledExecutorService();
			if (updateFuture != null) {
				// запланирована будущая перерисовка, выходим
				return;
			}
			
			long timeFromUpdate = System.currentTimeMillis() - lastUIRefresh; 
			
			if (timeFromUpdate < 500) {
				updateFuture = executorService.schedule(new Runnable() {
					@Override
					public void run() {
						try {
							if (MainView.isFuturonLookAndFeel()) {
								synchronized (lock) {
									lastUIRefresh = System.currentTimeMillis();
									update();
								}	
							}
						} catch (Exception e) {
							log.debug("Exception updating downloads panel", e);
						}
						// Cleared even after an exception, because the catch above swallows it, so
						// later events can schedule again.
						updateFuture = null;
					}
				}, 500 - timeFromUpdate, TimeUnit.MILLISECONDS);
				
			} else {
				if (MainView.isFuturonLookAndFeel()) {
					lastUIRefresh = System.currentTimeMillis();
					update();	
				}
			}
		}
	}
	
	/**
	 * Places the first row above the top by how far the scroll value reaches into its row, then
	 * stacks each following row under its predecessor. With sizes [60, 60, 60] and value 75:
	 * offset 1, preceding sum 60, remainder 15, so rows sit at -15, 45 and 105.
	 */
	private void setComponentLocation(int scrollValue) {
		if (downloadElements == null || downloadElements.isEmpty()) {
			// нет компонентов
			return;
		}
		
		DownloadElement firstElement = downloadElements.getFirst();
			
		int offset = getOffset(scrollValue);
		
		int value = 0;
		for (int i=0; i < offset; i++) {
			value += sizes.get(i);
		}
		
		int o = scrollValue - (value);
		
		int y = 0; 
		if (o != 0) {
			int delta = (int) (o % firstElement.getElementHeight());
			y = 0 - delta;
		}
		
		firstElement.setLocation(0, y);
		
		for (int i = 1; i < downloadElements.size(); i++) {
			DownloadElement previousComponent = downloadElements.get(i - 1);
			y = previousComponent.getY();
			
			DownloadElement currentComponent = downloadElements.get(i);
			
			int currentComponentY = (int) (y + previousComponent.getElementHeight());
			int currentComponentX = 0;
			
			currentComponent.setLocation(currentComponentX, currentComponentY);
		}
	}
	
	/**
	 * Returns the index of the first row whose cumulative height exceeds the scroll value. With
	 * sizes [60, 100, 60] and value 150, the offset is 1; a value at or past the total returns
	 * sizes.size().
	 */
	private int getOffset(int scrollValue) {
		
		if (sizes.isEmpty()) {
			// нет элементов
			return 0;
		}
		
		int offset = 0;
		
		int lenght = 0;
		for (Integer size : sizes) {
			lenght += size;
			if (lenght > scrollValue) {
				// получен offset
				break;
			}
			offset++;
		}
		
		return offset;
	}
	
	/**
	 * Adds back how far the visible rows overrun the panel. With total 600, panel 400 and visible
	 * 420, delta is 20 and the maximum is 600 - 420 + 20 = 200, which is the total minus the
	 * panel.
	 */
	private int calculateMaxScrollBarValue() {
		double allComponentHeight = (totalVisibleHeight);
		
		int delta = 0;
		if (allComponentHeight > panel.getHeight()) {
			delta = (int) ((allComponentHeight) - (panel.getHeight()));
		}
		
		int maxValue = totalScroolPanelHeight - totalVisibleHeight + delta;
		if (maxValue < 0) {
			maxValue = 0;
		}
		return maxValue;
	}
	
	/**
	 * Chooses the thumb extent h so that the extent over the full range equals the panel height
	 * over the total height, using h = f * max / (1 - f). With panel 400, total 600 and max 200, f
	 * is 2/3 and h is 400, giving a range of 0 to 600. When the content fits (f at least 1), h
	 * stays 0. The value is clamped to max, and the bar's disabled-events flag is set while the
	 * range changes.
	 */
	private void setScrollBarValues(int scrollValue, int maxValue) {
		int heightContentList = panel.getHeight();
		
		float heightPanel = totalScroolPanelHeight;
		if (heightPanel == 0) {
			heightPanel = 1; // защита от деления на ноль
		}
		
		float f = heightContentList / heightPanel;
		
		float h = 0;
		
		if (f < 1) {
			h = f * maxValue / (1 - f);
		} else {
			f = 0;
		}
		
		scrollBar.setDisabledEvents(true);
		
		scrollBar.setValues(Math.min(scrollValue, maxValue), (int) h, 0, (int) (maxValue + h));
	
		scrollBar.setDisabledEvents(false);
		
		scrollBar.repaint();
		scrollBar.revalidate();
	}

	/**
	 * Compares the lists by position and by int value, so both order and length matter; intValue
	 * avoids comparing Integer objects by identity.
	 */
	private boolean isEqualCollection(List<Integer> c1, List<Integer> c2) {
		if (c1.size() != c2.size()) {
			return false;
		}
		
		for (int i=0; i < c1.size(); i++) {
			if (c1.get(i).intValue() != c2.get(i).intValue()) {
				return false;
			}
		}
		
		return true;
	}

}
