/*
 * Fills a ContentFilter from the settings stored on the custom category item whose id the filter
 * carries, looking that item up in the injected ContentAnthologyModel. The category's type
 * property chooses the branch: FILTER installs a parsed content-set filter map, GENRE sets a genre
 * item id, and any other type only records the type. A missing item or property ends processing
 * early and leaves the filter partly set.
 */
package tv.tzf.anthology.common.categories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.anthology.common.filtercategory.CategoryItemHelper;
import tv.tz.catalog.content.model.AnthologyCategoryTypeEnum;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.server.persistance.filtercategory.ContentSetQueryBuilder;
import tv.tzf.anthology.common.ContentAnthologyModel;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

@Named
@Singleton
public class CategoryProcessor {

	@Inject
	private ContentAnthologyModel anthologyModel;

	//initialize ContentFilter with settings specific for custom category 
	public void processCategoryItems( ContentFilter contentFilter ) {
		Long customCategoryId = contentFilter.getCustomCategoryId();
		Item categoryItem = anthologyModel.getItems().getById( customCategoryId );
		if( categoryItem == null ) {
			return;
		}
		ItemProperty typeProperty = categoryItem.getProperty( ItemPropertyTypeEnum.CATEGOTY_TYPE.getId() );
		if( typeProperty == null ) {
			return;
		}
		// The property holds an ordinal into AnthologyCategoryTypeEnum: 0 selects its first
		// constant, and a value past the last constant throws ArrayIndexOutOfBoundsException, so
		// reordering the enum changes what stored categories mean.
		AnthologyCategoryTypeEnum categoryType = AnthologyCategoryTypeEnum.values()[ typeProperty.getIntegerValue() ];
		contentFilter.setCategoryType( categoryType );
		ItemProperty preferredProperty = categoryItem.getProperty( ItemPropertyTypeEnum.CATEGORY_IGNORE_PREFERRED_FILTERS.getId() );
		// Only an existing property set to true clears the list; otherwise the caller's preferred
		// qualities stay.
		if( preferredProperty != null && preferredProperty.getBooleanValue() ) {
			contentFilter.getPreferedQuality().clear();
		}
		if( AnthologyCategoryTypeEnum.FILTER == categoryType ) {
			ItemProperty filterProperty = categoryItem.getProperty( ItemPropertyTypeEnum.CATEGOTY_FILTER.getId() );
			if( filterProperty != null ) {
				Map<String, List<String>> filtersMap = ContentSetQueryBuilder.buidFilterMap( filterProperty.getValue() );
				contentFilter.setContentSetFilters( filtersMap );
				// Downloads-in-interval filters sort by that field with the order reversed.
				if( CategoryItemHelper.isContentSetDownloadsInInteval( filtersMap ) ) {
					contentFilter.setSortedField( "downloads_by_interval" );
					contentFilter.setRevers( true );
				}
				if( CategoryItemHelper.isWithAnthologyStatus( filtersMap ) ) {
					contentFilter.setAllowStatus( null );
				}
			} else {
				// With no stored filter, a map holding only "all" with an empty list is installed.
				Map<String, List<String>> filtersMap = new HashMap<>();
				filtersMap.put( "all", new ArrayList<>() );
				contentFilter.setContentSetFilters( filtersMap );
			}
			return;
		}
		if( AnthologyCategoryTypeEnum.GENRE == categoryType ) {
			ItemProperty genreProperty = categoryItem.getProperty( ItemPropertyTypeEnum.CATEGORY_GENRE_ID.getId() );
			if( genreProperty == null ) {
				return;
			}
			Long genreId = genreProperty.getLongValue();
			// The genre id is set only if it resolves to an existing item.
			Item genreItem = anthologyModel.getItems().getById( genreId );
			if( genreItem == null ) {
				return;
			}
			contentFilter.setGenreItemId( genreId );
			return;
		}
	}
	
}
