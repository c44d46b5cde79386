/*
 * Decides from filter maps whether a content set or a category item counts as indexable. Only the
 * presence of a non-null value under a key is checked, so an empty list still counts.
 * isIndexbaleCategoryItem requires a category type equal to FILTER's ordinal and a filter
 * property. It parses that property with ContentSetQueryBuilder.buidFilterMap and then applies the
 * same key test.
 */
package tv.tz.anthology.common.filtercategory;

import java.util.List;
import java.util.Map;

import tv.tz.catalog.content.model.AnthologyCategoryTypeEnum;
import tv.tz.catalog.server.persistance.filtercategory.ContentSetQueryBuilder;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

public class CategoryItemHelper {

	public static boolean isIndexableContentSet(Map<String, List<String>> filtersMap) {
		if (isContentSetDownloadsInInteval(filtersMap) || filtersMap.get("firstNDownloads") != null)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isContentSetDownloadsInInteval(Map<String, List<String>> filtersMap) {
		if (filtersMap.get("downloadsAndDays") != null) {
			return true;
		}
		return false;
	}

	public static boolean isWithAnthologyStatus(Map<String, List<String>> filtersMap) {
		if (filtersMap.get("anthology_status") != null) {
			return true;
		}
		return false;
	}

	public static boolean isIndexbaleCategoryItem(Item itemCategory) {
		ItemProperty typeProperty = itemCategory.getProperty(ItemPropertyTypeEnum.CATEGOTY_TYPE.getId());
		if (typeProperty == null) {
			return false;
		}
		// The comparison is against the enum ordinal, so reordering the AnthologyCategoryTypeEnum
		// constants changes which values match.
		if (typeProperty.getIntegerValue() != AnthologyCategoryTypeEnum.FILTER.ordinal()) {
			return false;
		}

		ItemProperty filterProperty = itemCategory.getProperty(ItemPropertyTypeEnum.CATEGOTY_FILTER.getId());
		if (filterProperty == null) {
			return false;
		}

		Map<String, List<String>> filtersMap = ContentSetQueryBuilder.buidFilterMap(filterProperty.getValue());

		return isIndexableContentSet(filtersMap);
	}

	

}
