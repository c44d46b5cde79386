/*
 * Drives the online catalog screen by turning catalog events into content requests and turning
 * server replies back into model state. Listeners registered on the event dispatcher handle paging
 * and opening an item from the news panel; both rewrite the shared ClientContentFilter and then
 * call requestContent. requestContent only goes to the controller when a custom category or a
 * search query is set. processContent receives the reply, stores the page and the total, and
 * clears the one-shot anthology and content ids. parseContentDescription turns a "millis=title;"
 * program list into an HTML schedule table and records how far through it the current program
 * sits.
 */
package tv.tz.client;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.CategoryAvailableType;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventListener;
import tv.tz.client.event.catalog.EventClickContentList;
import tv.tz.client.event.catalog.OpenContentFromNewsPanelEvent;
import tv.tz.client.event.catalog.RequestContentEvent;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.client.view.MainMenuItem;
import tv.tz.tools.AnthologyTools;
import tv.tz.util.Utils;
import tv.tz.util.ViewTime;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

@Named
@Singleton
public class OnlineCatalogController extends AbstractCatalogController {
	private static final Logger log = LoggerFactory.getLogger(OnlineCatalogController.class);

	public OnlineCatalogController() {

	}

	@Override
	public void init(CatalogModel catalogModel) {

		// The model is switched to catalog mode before the base class initializes with it, and
		// Movies is then selected as the starting content type.
		catalogModel.init(CatalogModelType.CATALOG);

		super.init(catalogModel);

		onSelectContentType(ContentTypeEnum.MOVIES);
	}

	@Override
	public void registerCatalogListeners(final CatalogModel catalogModel) {
		super.registerCatalogListeners(catalogModel);
		
		// Paging requests only move the filter offset; the filter itself is left as it is.
		eventDispatcher.addListener(RequestContentEvent.class, new CatalogEventListener(catalogModel) {
			@Override
			protected void handleCatalogEvent(CatalogEvent catalogEvent) {
				RequestContentEvent event = (RequestContentEvent) catalogEvent;
				int offset = event.getOffset();
				onContentRequest(offset);
			}
		});

		eventDispatcher.addListener(OpenContentFromNewsPanelEvent.class, new CatalogEventListener(catalogModel) {
			@Override
			protected void handleCatalogEvent(CatalogEvent catalogEvent) {
				OpenContentFromNewsPanelEvent event = (OpenContentFromNewsPanelEvent) catalogEvent;

				controller.setMainMenu(MainMenuItem.ONLINE_CATALOG);
				
				MiniAnthologyModel contentInfo = event.getContentInfo();
				
				ClientContentFilter contentFilter = catalogModel.getContentFilter();
				
				// Locking on the filter keeps other threads from seeing it half reset while it is
				// rebuilt for the chosen anthology.
				synchronized (contentFilter) {

					contentFilter.clearFilters();

					contentFilter.setQualityFilter(true);

					ContentTypeEnum contentType = contentInfo.getContentType();
					contentFilter.setContentType(contentType, false);

					selectAllCategory(contentFilter);

					setPrefferedQuality(contentFilter);

					// The top anthology id applies to this one request only; processContent clears
					// it when the reply arrives.
					contentFilter.setTopAnthologyId(contentInfo.getAnthologyId());
					contentFilter.setContentId(null);

					// Starting at offset 0 and dropping the current item means the list reloads
					// from its first page.
					contentFilter.setOffset(0);

					catalogModel.setCurrentContentInfo(null);

					requestContent();
				}

			}
		});
	}

	private void onContentRequest(int offset) {
		ContentFilter contentFilter = catalogModel.getContentFilter();
		contentFilter.setOffset(offset);

		requestContent();
	}

	@Override
	protected void onChangeFilter() {
		super.onChangeFilter();

		requestContent();

	}

	@Override
	protected void requestContent() {
		ClientContentFilter contentFilter = catalogModel.getContentFilter();

		if (contentFilter.getCustomCategoryId() != null || contentFilter.getSearchQuery() != null) {
			controller.requestContent();
		}
	}

	@Override
	protected void onSelectContentInfo(MiniAnthologyModel contentInfo) {
		super.onSelectContentInfo(contentInfo);

		// The base class still handles a null selection; details are only fetched when an item is
		// actually selected.
		if (contentInfo == null) {
			return;
		}

		controller.requestContentDetails(contentInfo.getAnthologyId());
	}

	/**
	 * Returns null and resets the program position to 0 when there is no description, when it
	 * contains "<table>" markup, or when it has fewer than two ";" entries.
	 */
	public String parseContentDescription(Item item) {
		String value = AnthologyTools.getProperties(item, ItemPropertyTypeEnum.DESCRIPTION.getType());

		if (value != null) {
			long currentDate = new Date().getTime();
			long programTime = 0;
			String[] checkFixed = value.split("<table>");
			// An entry is kept only if it splits into exactly two parts on "=", its left side
			// parses as epoch millis, and it falls within today; any parse failure drops just that
			// entry.
			if (checkFixed.length == 1) {// no "<table>" markup, so parse it as a "time=title;" program list

				
				String[] programs = value.split(";");

				if (programs.length > 1) {

					TreeMap<Long, TreeMap<Long, String>> map = new TreeMap<Long, TreeMap<Long, String>>();

					for (int i = 0; i < programs.length; i++) {
						StringBuilder row = new StringBuilder();

						String[] values = programs[i].split("=");

						if (values.length == 2) {
							try {
								long date = Long.valueOf(values[0].trim());
								if (isTodayTime(date)) {
									// programTime ends up as the latest start time that is not
									// after now, which marks the program that is on air.
									if (date <= currentDate && date > programTime) {
										programTime = date;
									}

									row.append("<tr><td valign=\"top\" style=\"white-space: nowrap;\">");
									row.append(ViewTime.viewTime(date) + " -</td><td>");
									row.append(values[1].trim()).append("</td></tr>");

									// Rows are grouped by day start and then ordered by start
									// time, so the table comes out in time order.
									long dateWithoutTime = ViewTime.getDateWithoutTime(date);
									if (!map.containsKey(dateWithoutTime)) {
										map.put(dateWithoutTime, new TreeMap<Long, String>());
									}
									map.get(dateWithoutTime).put(date, row.toString());
								}
							} catch (Exception e) {
							}
						}

					}

					StringBuilder str = new StringBuilder();

					str.append("<table>");

					// Rows before the current one are greyed, the current one is highlighted, and
					// later rows are left plain.
					boolean beforeCurrentTime=true;
					
					// make-up table
					float currentIndex = 0;
					// countAll starts at 1, so it numbers rows from 1 and ends one past the row
					// count. With four rows and the third on air, currentIndex is 3 and countAll
					// ends at 5, giving a position of 0.6.
					float countAll = 1;
					for (Map.Entry<Long, TreeMap<Long, String>> elem : map.entrySet()) {
						Long time = elem.getKey();
						TreeMap<Long, String> list = elem.getValue();

						str.append("<tr><td colspan=\"2\" align=\"left\"><font color=\"#3e6dc0\" size=\"5\"><b>");
						str.append(ViewTime.getDay(time) + " " + ViewTime.getMonth(time, 1) + " - " + ViewTime.getDayOfWeek(time));
						str.append("</b></font></td></tr>");

						for (Map.Entry<Long, String> s : list.entrySet()) {
							if (s.getKey().equals(programTime) && time.equals(ViewTime.getDateWithoutTime(currentDate))) {// current									
								str.append("<font color=\"#3e6dc0\">").append(s.getValue()).append("</font>");
								currentIndex = countAll;
								beforeCurrentTime=false;
							}else{
								if(beforeCurrentTime)//before current time
									str.append("<font color=\"#454545\">").append(s.getValue()).append("</font>");
								else str.append(s.getValue());								
							}
							

							countAll++;
						}
					}

					str.append("</table>");

					// If no row matched the current program, currentIndex stays 0 and the position
					// is 0.
					float position = currentIndex / countAll;

					catalogModel.setProgrammPosition(position);

					return str.toString();
				} 
			}
		}

		catalogModel.setProgrammPosition(0f);
		
		return null;
	}

	@Override
	protected void onUpdateCurrentContentDetails() {

		MiniAnthologyModel contentInfo = catalogModel.getCurrentContentInfo();
		if (contentInfo != null) {
			onSelectContentInfo(contentInfo);
		}

	}

	/**
	 * amount is the total for the whole result set, and contentInfos is the page that starts at
	 * offset.
	 */
	public void processContent(int offset, int amount, List<MiniAnthologyModel> contentInfos, Long contentId) {

		ClientContentFilter contentFilter = catalogModel.getContentFilter();

		contentFilter.setTotal(amount);

		catalogModel.addContent(offset, contentInfos);

		// A contentId in the reply selects that item and fires a list-click event at its offset,
		// and the id is then cleared so later pages don't reselect it.
		if (contentId != null) {
			MiniAnthologyModel contentInfo = catalogModel.getContentInfo(contentId);

			catalogModel.setCurrentContentInfo(contentInfo);

			eventDispatcher.fireEvent(new EventClickContentList(this, catalogModel, contentInfo, offset));
			catalogModel.setOffset(offset);

			contentFilter.setContentId(null);
		}

		// The anthology focus is always cleared here, so it affects only the single request that
		// set it.
		contentFilter.setTopAnthologyId(null);

		catalogModel.fireChanged();

		selectFirstElement();

	}

	@Override
	protected void onOpenContent(MainMenuItem mainMenuItem, MiniAnthologyModel miniAnthologyModel) {
		super.onOpenContent(mainMenuItem, miniAnthologyModel);

		// Unlike the single-argument overload, this one bypasses the category and search check and
		// always asks the controller for content.
		controller.requestContent();
	}

	@Override
	protected void onSelectCategory(Long customValueId) {
		super.onSelectCategory(customValueId);

		// Offline, the base handling still runs, but the waiting flags are left untouched.
		if (!model.isCatalogOnline()) {
			return;
		}

		catalogModel.setWaitForContentList(true);
		catalogModel.setWaitForContentDetails(null);
	}

	@Override
	public void onDownloadingComplete(DownloadInfo downloadInfo) {
		setStreamButtonState();
	}

	/**
	 * Uses the default zone's offset at the current instant, daylight saving included, not the
	 * offset at the time being tested.
	 */
	private long getTimeOffset() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}

	/**
	 * Both now and date are shifted by the local offset before being compared with
	 * Utils.getStartOfDay of now and of now plus one day. With a +3h offset, an entry at 22:00 UTC
	 * counts as 01:00 local on the next day.
	 */
	private boolean isTodayTime(long date) {
		long currentTimeMillis = System.currentTimeMillis() + getTimeOffset();

		if (date + getTimeOffset() >= Utils.getStartOfDay(currentTimeMillis)
				&& date + getTimeOffset() < Utils.getStartOfDay(currentTimeMillis + TimeUnit.DAYS.toMillis(1))) {
			return true;
		}

		return false;
	}

	@Override
	protected boolean isCatalogPageOpen() {
		if (model.getCurrentMenuItem() == MainMenuItem.ONLINE_CATALOG) {
			return true;
		}

		return false;
	}

	@Override
	protected void onOpenContent(MiniAnthologyModel miniAnthologyModel) {
		super.onOpenContent(miniAnthologyModel);

		requestContent();
	}

	@Override
	protected boolean isAvailableCategory(ItemProperty property) {
		// The property's integer value is used as an ordinal of CategoryAvailableType, so it must
		// fall within that enum's range or the array index throws.
		return CategoryAvailableType.values()[property.getIntegerValue()].isCatalog();
	}
}
