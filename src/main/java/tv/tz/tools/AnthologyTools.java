/*
 * Static helpers turn catalog items, their properties and their relationships into display
 * strings, lists and maps. Most text readers follow one path: look up a property or the related
 * items, order related items by ascending weight through sortItemsByWeight, then join their
 * trimmed NAME values with a separator. Locale-aware readers index a property's locale array by
 * the LocaleId ordinal, while the others read the property's single value. Further helpers choose,
 * per ContentTypeEnum, which relationship and property types to show, and build per-type maps and
 * headers that merge an anthology with its shares. Apart from the fixed label lists, the class
 * keeps no state.
 */
package tv.tz.tools;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.GradationQualityEnum;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.model.RelationshipModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.PropertyTypeEnum;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

/**
 * Утилитный класс для работы с информацией из Антология
 *
 */
public class AnthologyTools {

    /** Дополнительные характеристики шары (с половинной шириной) */
    public static final List<String> halfWidth = Arrays.asList(
    			RelationshipTypeEnum.AUDIO_QUALITY.
    																	getNameRu(),
    																	
    																	RelationshipTypeEnum.VIDEO_QUALITY.getNameRu(),
    			
    			RelationshipTypeEnum.AUDIO_FILE_FORMAT.getNameRu(),
    																	
                ItemPropertyTypeEnum.MONTH.getNameRu(),
    																		RelationshipTypeEnum.PLATFORM.getNameRu());

    /** Дополнительные характеристики шары (с шириной в треть строки) */
    public static final List<String> thirdWidth = Arrays.asList(
    														ItemPropertyTypeEnum.SEASON.getNameRu(),
    																ItemPropertyTypeEnum.YEAR.getNameRu());
    
    /** Характеристики неотображаемые в списке связей */
    public static final List<String> UNVISIBLE_RELATIONSHIPS = Arrays.asList(
    		RelationshipTypeEnum.RF_AGE_RATING.getNameRu(), 
    		RelationshipTypeEnum.MPAA_RATING.getNameRu(),
    		RelationshipTypeEnum.SEQUEL.getNameRu(),
    		RelationshipTypeEnum.REMAKE.getNameRu(),
    		RelationshipTypeEnum.SPINOFF.getNameRu(),
    		RelationshipTypeEnum.SEASON_SEQUENCE.getNameRu(),
    		RelationshipTypeEnum.LIKE.getNameRu());
    /** Характеристики шары неотображаемые в списке свойств */
    public static final List<String> UNVISIBLE_PROPERTIES = Arrays.asList(
            ItemPropertyTypeEnum.IMDB_ID.getNameRu(),
            ItemPropertyTypeEnum.IMDB_RATING.getNameRu(),
            ItemPropertyTypeEnum.KINOPOISK_ID.getNameRu(),
            ItemPropertyTypeEnum.SHOW_ON_WEB.getNameRu(),
            ItemPropertyTypeEnum.CONTENT_TYPE.getNameRu(),
            ItemPropertyTypeEnum.SIZE.getNameRu(),
            ItemPropertyTypeEnum.ITEM_CREATOR.getNameRu(),
            ItemPropertyTypeEnum.COVERS.getNameRu(),
            ItemPropertyTypeEnum.INFOHASH.getNameRu(),
            ItemPropertyTypeEnum.DOWNLOADS.getNameRu(),
            ItemPropertyTypeEnum.SCREENSHOTS.getNameRu(),
            ItemPropertyTypeEnum.ISBN.getNameRu(),
            ItemPropertyTypeEnum.APPROVAL_TIME.getNameRu(),
            ItemPropertyTypeEnum.TOTAL_EPISODES.getNameRu(),
            ItemPropertyTypeEnum.FAVORITES.getNameRu(),
            ItemPropertyTypeEnum.ORDER_OF_EPISODES.getNameRu(),
            ItemPropertyTypeEnum.TOP_HIT_TIME.getNameRu(),
            ItemPropertyTypeEnum.RESOURCE_ID.getNameRu(),
            ItemPropertyTypeEnum.RESOURCE_URL.getNameRu(),
            ItemPropertyTypeEnum.EXTERNAL_ID.getNameRu(),
            ItemPropertyTypeEnum.TORRENT_URL.getNameRu());
    
    /** Списки разбитые по колонкам */
    public static final List<String> LIST_YEAR = Arrays.asList(
    		ItemPropertyTypeEnum.YEAR.getNameRu(), ItemPropertyTypeEnum.SEASON_YEAR.getNameRu());
    /**
     * Like the lists above, these groups hold Russian display names from getNameRu, not enum
     * constants, so membership can only be tested by the label string; this group mixes
     * relationship and property types.
     */
    public static final List<String> LIST_RUS_ENG = Arrays.asList(
    				RelationshipTypeEnum.READER.getNameRu(),
    				ItemPropertyTypeEnum.NAME.getNameRu(),
    				RelationshipTypeEnum.PUBLISHER.getNameRu(),
    				RelationshipTypeEnum.SHARE_TO_TRANSLATION_AUTHOR.getNameRu());
    public static final List<String> LIST_RUS = Arrays.asList(
    				RelationshipTypeEnum.WRITER.getNameRu(),
    				RelationshipTypeEnum.DIRECTOR.getNameRu(),
    				RelationshipTypeEnum.ACTOR.getNameRu());
    public static final List<String> LIST_TIME = Arrays.asList(
    				ItemPropertyTypeEnum.DURATION.getNameRu(),
    				ItemPropertyTypeEnum.EPISODE_AVERAGE_DURATION.getNameRu(),
    				ItemPropertyTypeEnum.CHRONOMETRY.getNameRu());
    
    public static final List<String> LIST_SITE = Arrays.asList(
    				ItemPropertyTypeEnum.PUBLISHER_SITE.getNameRu(),
    				ItemPropertyTypeEnum.DEVELOPER_SITE.getNameRu());
    
    /** Список типов связи, описывающих качество */
    private static List<RelationshipTypeEnum> qualityList = Arrays.asList(RelationshipTypeEnum.VIDEO_QUALITY,
    		RelationshipTypeEnum.TRANSLATION_TYPE, RelationshipTypeEnum.AUDIO_QUALITY, 
    		RelationshipTypeEnum.AUDIO_FILE_FORMAT,RelationshipTypeEnum.PLATFORM, RelationshipTypeEnum.IMAGE_QUALITY);

    /**
     * Wraps the same shared qualityList in a read-only view on each call, so callers cannot
     * reorder or resize the quality types.
     */
    public static List<RelationshipTypeEnum> getQualityList() {
		return  Collections.unmodifiableList(qualityList);
	}

	/**
	 * Joins every non-null locale variant of the property, trimmed, with " / ", in locale-array
	 * order; a missing property yields "". Example: locales {"Матрица", null, " Matrix "} give
	 * "Матрица / Matrix".
	 */
	public static String getProperties(Item item, ItemPropertyType type) {
        String info = "";
        ItemProperty property = item.getProperty(type.getId());
        if (property != null) {
            String[] locales = property.getLocales();
            // Comparing against length with != visits each slot once; an empty locale array leaves
            // info empty.
            for(int i = 0; i != locales.length; i++) {
	            String value = locales[i];
	            
	            if (value != null) {
	                // The separator is added only after something has been collected, so a leading
	                // null slot never produces a stray " / ".
	                if (!info.isEmpty()) {
	                    info += " / ";
	                }
	                info += value.trim();
	            }
            }
            return info;
        } else {
            return info;
        }
    }
	
	/**
	 * To get property Relationship model
	 * @param relationshipModel
	 * @param type
	 * @param locale
	 * @return
	 */
	public static String getProperty(RelationshipModel relationshipModel,
			RelationshipTypeEnum type, LocaleId locale) {
		// Takes the target item of every relationship of this type in the whole model, whatever
		// its source item, and returns their names ordered by weight and joined with ", " through
		// the list form of addValue.
		String info = "";
        List<Item> items = new ArrayList<Item>();	
        // A null collection and an empty collection both end with an empty string.
        Collection<Relationship> typeProperties = relationshipModel.getByType(type.getId());
        if(typeProperties != null && !typeProperties.isEmpty()){
        	Iterator<Relationship> iterator = typeProperties.iterator();
        	while(iterator.hasNext()){
        		Relationship nextElem = iterator.next();
        		Item elem = nextElem.getToItem();
            	items.add(elem);
        	}
        	info = addValue(info, items);
        	return info;
        }else{
        	return info;
        }
	}
	
    /**
     * Returns the raw locale slot at locale.ordinal(), untrimmed. The length check turns a
     * too-short array into "" instead of an exception, but a null slot inside the array is
     * returned as null.
     */
    public static String getProperties(Item item, ItemPropertyTypeEnum type, LocaleId locale) {
        String info = "";
        ItemProperty property = item.getProperty(type.getId());
        if (property != null) {
            String[] locales = property.getLocales();
            if (locales.length - 1 >= locale.ordinal()) {
            	info = locales[locale.ordinal()];
            }
        }
        return info;
    }

    /**
     * To get value of relationshipModel by locale if it exists
     * @param type
     * @return
     */
    public static String getPropertyValueByLocale(RelationshipModel relationshipModel, RelationshipTypeEnum type, LocaleId locale) {
        // Looks at all relationships of the type in the model and picks the one with the smallest
        // id, so the answer does not depend on the collection's iteration order; its target item's
        // NAME is then read in the requested locale.
        String info = "";
        Collection<Relationship> typeProperties = relationshipModel.getByType(type.getId());
        // Sorting works on a copy, so the model's own collection is never reordered.
        List<Relationship> relationshipsById = sortRelationshipsById(typeProperties);
        if(relationshipsById != null && !relationshipsById.isEmpty()){
        	Relationship nextElem = relationshipsById.iterator().next();
        	Item elem = nextElem.getToItem();
        	info = addValue(info, elem, locale);
        }
        return info;
    }
    
    /**
	 * To get the item name in the given locale
	 * @param info
	 * @param item
     * @param locale 
	 * @return
	 */
	private static String addValue(String info, Item item, LocaleId locale) {
		// Returns the item's NAME from the slot given by the locale ordinal, or "" when the
		// property is missing or its array too short; the info argument plays no part in the
		// result.
		String value = "";
		ItemPropertyTypeEnum itemProperty = ItemPropertyTypeEnum.NAME;
		ItemProperty property = item.getProperty(itemProperty.getId());
        if (property != null) {
            String[] localeWriter = property.getLocales();
            if (localeWriter.length - 1 >= locale.ordinal()) {
            	value = localeWriter[locale.ordinal()];
            }
        }
    	return value;
	}

	/**
	 * Returns the property's single value trimmed, or "" when the property or its value is
	 * missing, so unlike the locale readers the result is never null.
	 */
	public static String getProperty(Item item, ItemPropertyTypeEnum type) {
        String info = "";
        ItemProperty property = item.getProperty(type.getId());
        if (property != null) {
            String value = property.getValue();
            if (value != null){
            	info += value.trim();
            }
        }
        return info;
    }

	/**
	 * To get property Relationship model
	 * @param relationshipModel
	 * @param type
	 * @param itemId
	 * @return
	 */
	public static String getProperty(RelationshipModel relationshipModel,
			RelationshipTypeEnum type, Long itemId) {
		
		// Works like the LocaleId variant but keeps only relationships whose source item id equals
		// itemId. Long.equals compares values, so distinct Long objects with the same number
		// match. If relationships of the type exist but none match, the empty list yields "".
		String info = "";
        List<Item> items = new ArrayList<Item>();	
        Collection<Relationship> typeProperties = relationshipModel.getByType(type.getId());
        if(typeProperties != null && !typeProperties.isEmpty()){
        	Iterator<Relationship> iterator = typeProperties.iterator();
        	while(iterator.hasNext()){
        		Relationship nextElem = iterator.next();
        		if (nextElem.getFromItemId().equals(itemId)){
        			Item elem = nextElem.getToItem();
        			items.add(elem);
        		}
        	}
        	info = addValue(info, items);
        	return info;
        }else{
        	return info;
        }
	}
    

    /**
     * To get property Relationship model
     * 
     * @param relationshipModel
     * @param type
     * @param item
     * @return
     */
    public static String getProperty(RelationshipModel relationshipModel, RelationshipType type, Item item) {
        String info = "";
        // Returns "" without touching the model when the item's type is on neither end of the
        // relationship type.
        if (!isApplicableRelType(type, item.getTypeId())) {
            return info;
        }
        Collection<Item> typeProperties = relationshipModel.getItems(type, item);
        if (typeProperties != null && !typeProperties.isEmpty()) {
            // сортируем по весу
            List<Item> sorted = sortItemsByWeight(typeProperties);

            // формируем строку и возвращаем результат
            for (Iterator<Item> iterator = sorted.iterator(); iterator.hasNext();) {
                Item elem = iterator.next();
                // Each call adds ", " only when info already holds text and the next name is
                // non-blank, so the result has no leading or doubled commas.
                info = addValue(info, elem);
            }
            return info;
        }
        return info;
    }

	/**
	 * Проверяем может ли тип связи использоваться для данного итема anthology 
	 * @param relationshipType
	 * @param itemTipeId
	 * @return
	 */
	public static boolean isApplicableRelType(RelationshipType relationshipType, Long itemTipeId) {
		// Тип итема должен совпадать с одним из концов связи
		if ((!relationshipType.getFromItemType().getId().equals(itemTipeId)) && (!relationshipType.getToItemType().getId().equals(itemTipeId)))
			return false;
		
		// Reached when the item type id equals the from-end or the to-end type id; a relationship
		// type whose two ends share one type passes for that type.
		return true;
	}
	
	public static List<String> getProperties(RelationshipModel relationshipModel,
			RelationshipType type, Item item) {
		
		// Same filtering and weight order as the string form, but each name is a separate entry. A
		// new LinkedList is returned each call, empty when the type does not apply or nothing is
		// related.
		List<String> info = new LinkedList<String>();
		if (!AnthologyTools.isApplicableRelType(type, item.getTypeId()))
			return info;
		
		// Отбираем значения и сортируем по весу
	    Collection<Item> typeProperties = relationshipModel.getItems(type, item);
	    if(typeProperties != null && !typeProperties.isEmpty()){
	    	List<Item> sorted = sortItemsByWeight(typeProperties);
	    
	        // формируем список и возвращаем результат
	    	for ( Iterator<Item> iterator = sorted.iterator(); iterator.hasNext(); ) {
	        	Item elem = iterator.next();
	        	String value = elem.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
	        	if (value!=null) value = value.trim();
	        	// Trimming before the emptiness test also drops names made only of whitespace.
	        	if ((value != null) && (!"".equals(value))){
	        		info.add(value);
	            }
	        }
        	
        	return info;
	    }else{
	    	return info;
	    }
	}
	/**
	 * To add the item name to the comma-separated string
	 * @param info
	 * @param elem
	 * @return
	 */
	private static String addValue(String info, Item elem) {
		// Appends one item's trimmed NAME to a comma-separated accumulator: info "A" and name "B"
		// give "A, B", while a blank name returns info unchanged. Order comes from the caller,
		// which here sorts by weight first.
		String value = elem.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
		if (value!=null) value = value.trim();
		if ((value != null) && (!"".equals(value))){
			if (!info.isEmpty()) {
				info += ", ";
            }
            info += value;
        }
	    return info;
}

	/**
	 * To add names of the items sorted by weight
	 * @param info
	 * @param items
	 * @return 
	 */
	private static String addValue(String info, List<Item> items) {
		
		// Sorts a copy by weight and then appends each name. Example: info "", items B with weight
		// 2 and A with weight 1, gives "A, B".
		List<Item> sortedItems = sortItemsByWeight(items);
		for (Item item : sortedItems) {
			
			String value = item.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
			if (value!=null) value = value.trim();
			if ((value != null) && (!"".equals(value))){
				if (!info.isEmpty()) {
					info += ", ";
	            }
	            info += value;
	        }
		}
	    return info;
	}


	public static String getGenre(RelationshipModel relationshipModel, Item item, ContentTypeEnum contentType) {
		
		// MOVIE_GENRE is the fallback for MOVIES and for every content type without a case, IPTV
		// among them. getRelationTypeByContentType differs: it maps IPTV to IPTV_GENRE and returns
		// null for unmapped types.
		RelationshipTypeEnum typeEnum = RelationshipTypeEnum.MOVIE_GENRE;
			switch (contentType) {
			case SERIALS: {typeEnum = RelationshipTypeEnum.SERIAL_GENRE; break;}
			case MULTS: {typeEnum = RelationshipTypeEnum.MULT_GENRE; break;}
			case MUSIC: {typeEnum = RelationshipTypeEnum.MUSIC_GENRE; break;}
			case GAMES: {typeEnum = RelationshipTypeEnum.GAME_GENRE; break;}
			case SOFT: {typeEnum = RelationshipTypeEnum.SOFT_GENRE; break;}
			case BOOKS: {typeEnum = RelationshipTypeEnum.BOOK_GENRE; break;}
			case ANIME: {typeEnum = RelationshipTypeEnum.ANIME_GENRE; break;}
			case TV_SHOWS: {typeEnum = RelationshipTypeEnum.TV_SHOW_GENRE; break;}
			case AUDIOBOOKS: {typeEnum = RelationshipTypeEnum.AUDIOBOOK_GENRE; break;}
			case MAGAZINES: {typeEnum = RelationshipTypeEnum.MAGAZINE_GENRE; break;}
			default: break;
		}
	
		RelationshipType type = typeEnum.getType();
		// Passes through the applicability check, so an item whose type is on neither end of the
		// genre relationship gets "".
		return AnthologyTools.getProperty(relationshipModel, type, item);
	}

	/**
     * Метод получения необходимого цвета в зависимости от ordinal
     *
     * @param colorI
     * @return
     */
    public static String getColorNameByOrdinal(Integer colorI) {
        // colorI is used as an index into GradationQualityEnum.values(), so it must lie between 0
        // and values().length - 1, or the array access throws ArrayIndexOutOfBoundsException. A
        // null argument gives null, and since the switch has no default, any constant other than
        // HI, NORMAL and LOW also leaves null.
        String colorName = null;
        if (colorI != null) {
            GradationQualityEnum gradationQualityEnum = GradationQualityEnum.values()[colorI];
            if (gradationQualityEnum != null) {
                switch (gradationQualityEnum) {
                    case HI:
                        colorName = "green";
                        break;
                    case NORMAL:
                        colorName = "yellow";
                        break;
                    case LOW:
                        colorName = "red";
                        break;
                }
            }
        }
        return colorName;
    }
    
	public static List<Item> sortItemsByWeight(Collection<Item> items) 
	{ 
		  // Copying into a new ArrayList leaves the caller's collection, which may be a map's
		  // value view, untouched, and lets any Collection be sorted.
		  List<Item> sortedItems = new ArrayList<Item>(items);
		  Collections.sort(sortedItems, new Comparator<Item>() { 
		      @Override 
		      public int compare(Item o1, Item o2) 
		      { 
				    // Ascending order, so lighter weights come first. Collections.sort is stable,
				    // so equal weights keep the copy's iteration order.
				    return o1.getWeight().compareTo(o2.getWeight());
		      } 
		   }); 
		  
		  return sortedItems; 
	}
	
	public static List<String> getMonthValueSet(){
		
		// Builds a new mutable list of the twelve month names in calendar order on each call,
		// index 0 being the first month, so callers may change their copy freely.
		List<String> valueSet = new ArrayList<String>();
		valueSet.add("январь");
		valueSet.add("февраль");
		valueSet.add("март");
		valueSet.add("апрель");
		valueSet.add("май");
		valueSet.add("июнь");
		valueSet.add("июль");
		valueSet.add("август");
		valueSet.add("сентябрь");
		valueSet.add("октябрь");
		valueSet.add("ноябрь");
		valueSet.add("декабрь");
		
		return valueSet;
		
	}
	
	public static List<String> getBooleanValueSet()
	{
		// Two entries in a fresh list: the affirmative value at index 0, the negative at index 1.
		List<String> valueSet = new ArrayList<String>();
		valueSet.add("да");
		valueSet.add("нет");
		
		return valueSet;
	}
	
	public static int getMinYearForYearFields(int currentYear, ContentTypeEnum contentTypeEnum)
	{
		 
		// Each listed content type has its own fixed earliest year; every other content type
		// returns 0.
		int minYear = 0;
		if(ContentTypeEnum.MOVIES == contentTypeEnum){
  			minYear = 1888;
  		}else if(ContentTypeEnum.GAMES == contentTypeEnum){
  			minYear = 1962;
  		}else if(ContentTypeEnum.SOFT == contentTypeEnum){
  			minYear = 1948;
  		}else if(ContentTypeEnum.SERIALS == contentTypeEnum){
  			minYear = 1949;
  		}else if(ContentTypeEnum.MULTS == contentTypeEnum){
  			minYear = 1906;
  		}else if(ContentTypeEnum.ANIME == contentTypeEnum){
  			minYear = 1917;
  		}else if(ContentTypeEnum.TV_SHOWS == contentTypeEnum){
  			minYear = 1936;
  		}else if(ContentTypeEnum.AUDIOBOOKS == contentTypeEnum){
  			minYear = 1932;
  		}else if(ContentTypeEnum.MAGAZINES == contentTypeEnum){
  			currentYear++;
  		}
		
		return minYear;
	}

	public static String getItemPropertyNameAndValue(Item item, ItemPropertyTypeEnum itemPropertyType, String delim)
	{
		// A null, empty or whitespace-only delimiter is replaced by one space, so the label and
		// the value never run together.
		if(StringUtils.isBlank(delim)){
			delim = " ";
		}
		String res = "";
		res = AnthologyTools.getProperty(item, itemPropertyType);
		// Only a non-blank value gets the Russian label in front; otherwise "" is returned.
		// Example: value "1999" with delim ": " gives the YEAR label followed by ": 1999".
		if(StringUtils.isNotBlank(res)){
			res = itemPropertyType.getNameRu() + delim + res;
		}
		return res;
	}
	
	public static List<ItemPropertyTypeEnum> getSubscriptionItemProperties(ContentTypeEnum contentType){
		// Only MOVIES, MULTS, ANIME and TV_SHOWS yield VIDEO_3D. SERIALS is not among them, unlike
		// in getListWithPicItemProperties. Every other type yields an empty list.
		List<ItemPropertyTypeEnum> listWithPict = new ArrayList<ItemPropertyTypeEnum>();
		switch (contentType){
			case MOVIES:
			case MULTS:
			case ANIME:
			case TV_SHOWS:{
				listWithPict.add(ItemPropertyTypeEnum.VIDEO_3D);
				break;
			}
			default:break;
		}
			
		return listWithPict;
	}

		public static List<ItemPropertyTypeEnum> getListWithPicItemProperties(ContentTypeEnum contentType){
			// All five video content types, SERIALS included, get VIDEO_3D; any other type gets a
			// new empty list.
			List<ItemPropertyTypeEnum> listWithPict = new ArrayList<ItemPropertyTypeEnum>();
			switch (contentType){
				case MOVIES:
				case SERIALS:
				case MULTS:
				case ANIME:
				case TV_SHOWS:{
					listWithPict.add(ItemPropertyTypeEnum.VIDEO_3D);
					break;
				}
				default:break;
			}
				
			return listWithPict;
		}
	
	public static List<RelationshipTypeEnum> getListSubscriptionRelationshipTypes(ContentTypeEnum contentType)
	{	
		// Returns a new list each call with the subscription relationship types for the content
		// type, in insertion order; types without a case get an empty list.
		List<RelationshipTypeEnum> listWithPict = new ArrayList<RelationshipTypeEnum>();
		
		switch (contentType) {
			case MOVIES:
			case SERIALS:
			case MULTS:
			case ANIME:
			case TV_SHOWS: {
				listWithPict.add(RelationshipTypeEnum.VIDEO_QUALITY);
				listWithPict.add(RelationshipTypeEnum.TRANSLATION_TYPE);
				listWithPict.add(RelationshipTypeEnum.AUDIO_QUALITY);
				break;
			}
			case MUSIC:
			case AUDIOBOOKS: {
				listWithPict.add(RelationshipTypeEnum.AUDIO_FILE_FORMAT);
				break;
			}
			// GAMES has no break, so it falls through into SOFT: games get LANGUAGE_VOICE followed
			// by LANGUAGE_UI, while soft gets only LANGUAGE_UI.
			case GAMES: {
				listWithPict.add(RelationshipTypeEnum.LANGUAGE_VOICE);
			}
			case SOFT: {
				listWithPict.add(RelationshipTypeEnum.LANGUAGE_UI);
				break;
			}
			case BOOKS: 
			case MAGAZINES: {
				listWithPict.add(RelationshipTypeEnum.IMAGE_QUALITY);
				break;
			}
			default:
				break;
		}
		
		return listWithPict;
	}
	
	public static List<RelationshipTypeEnum> getListWithPic(ContentTypeEnum contentType, boolean full, boolean onlyWithGradation)
	{	
		// onlyWithGradation keeps just the three quality types for video content and leaves the
		// other groups empty; full adds SUBTITLES for video content either way. Example: MOVIES
		// with full=false and onlyWithGradation=true gives [VIDEO_QUALITY, TRANSLATION_TYPE,
		// AUDIO_QUALITY]; with full=true and onlyWithGradation=false, LANGUAGE and SUBTITLES
		// follow.
		List<RelationshipTypeEnum> listWithPict = new ArrayList<RelationshipTypeEnum>();
		
		switch (contentType) {
			case MOVIES:
			case SERIALS:
			case MULTS:
			case ANIME:
			case TV_SHOWS: {
				listWithPict.add(RelationshipTypeEnum.VIDEO_QUALITY);
				listWithPict.add(RelationshipTypeEnum.TRANSLATION_TYPE);
				listWithPict.add(RelationshipTypeEnum.AUDIO_QUALITY);
				if(!onlyWithGradation){
					listWithPict.add(RelationshipTypeEnum.LANGUAGE);
				}	
				if (full){
						listWithPict.add(RelationshipTypeEnum.SUBTITLES);
				}
				break;
			}
			case MUSIC:
			case AUDIOBOOKS: {
				if(!onlyWithGradation){
					listWithPict.add(RelationshipTypeEnum.AUDIO_FILE_FORMAT);
				}
				break;
			}
			case GAMES:
			case SOFT: {
				if(!onlyWithGradation){
					listWithPict.add(RelationshipTypeEnum.LANGUAGE_VOICE);
					listWithPict.add(RelationshipTypeEnum.LANGUAGE_UI);
					listWithPict.add(RelationshipTypeEnum.PLATFORM);
				}
				break;
			}
			case BOOKS: 
			case MAGAZINES: {
				if(!onlyWithGradation){
					listWithPict.add(RelationshipTypeEnum.IMAGE_QUALITY);
				}
				break;
			}
			default:
				break;
		}
		
		return listWithPict;
	}
	
	public static List<RelationshipTypeEnum> getListWithPic(ContentTypeEnum contentType, boolean full)
	{	
		// Defaults onlyWithGradation to false, so language-type entries are included.
		return getListWithPic(contentType, full, false);
	}
	
	public static List<RelationshipTypeEnum> getListWithPic(ContentTypeEnum contentType)
	{	
		// Defaults full to true, so video content also lists SUBTITLES.
		return getListWithPic(contentType, true);
	}
	
	public static Map<ItemPropertyTypeEnum , String> getMapWithPicItemProperties(List<ItemPropertyTypeEnum> itemPropertyTypeEnums, 
			Item anthology, Collection<Item> shares)
	{
		// Every requested property type gets an entry, even when no share has a value, so callers
		// can read the map for any requested type.
		Map<ItemPropertyTypeEnum, String> mapWithPics = new HashMap<ItemPropertyTypeEnum, String>();
		for(ItemPropertyTypeEnum itemProperty : itemPropertyTypeEnums){
			List<String> propertyValues = new ArrayList<String>();
			for(Item item : shares){
				ItemProperty property = item.getProperty(itemProperty.getId());
				if (property == null)
					continue;
				
				String value = property.getValue();				
				// Non-boolean properties collect distinct values in share order, skipping repeats,
				// and keep scanning every share.
				if(!itemProperty.getType().getType().equals(PropertyTypeEnum.BOOLEAN)){
					if(!propertyValues.contains(value)){
						propertyValues.add(value);
					}
					continue;
				}
				
				// For boolean properties, the first share holding "true", in any case, adds "Да"
				// and stops the scan; "false" or any other text adds nothing.
				if(value != null && value.equalsIgnoreCase("true")){
					propertyValues.add("Да");
					break;
				}			
			}
			
			StringBuilder value = new StringBuilder();
			// Values are joined with "," and no space. Example: shares with "1080p", "720p" and
			// "1080p" give "1080p,720p".
			if(propertyValues.size() > 0){	
					Iterator<String> iter = propertyValues.iterator();
					while(iter.hasNext()){
						if(!value.toString().isEmpty()){
							value.append(",");
						}
						value.append(iter.next());
					}
			}else if(shares.size() > 0 &&  itemProperty.getType().getType().equals(PropertyTypeEnum.BOOLEAN)){
				value.append("Нет");
			}
			mapWithPics.put(itemProperty, value.toString());	
		}
		
		return mapWithPics;
	}
	
	
	
public static Map<RelationshipTypeEnum, String> getMapWithPic(List<RelationshipTypeEnum> listRelationshipTypes, Item anthology,
		 RelationshipModel relationshipModel, Collection<Item> shares) 
{
		// For each type, items related to the anthology and to every applicable share go into one
		// map keyed by item id, so an item reached twice appears once. The names are then sorted
		// by weight and joined with "," and no space; a type with no items maps to "".
		Map<RelationshipTypeEnum, String> mapWithPics = new HashMap<RelationshipTypeEnum, String>();
		for(RelationshipTypeEnum type :listRelationshipTypes){
			StringBuilder value = new StringBuilder();
			Map<Long, Item> values = new HashMap<Long, Item>();
			
			Long anthologyId = anthology.getId();
			if(anthologyId != null && anthology != null && isApplicableRelType(type.getType(), anthology.getTypeId())){
				Collection<Item> items = relationshipModel.getItems(type.getType(), anthology);
				for(Item itemValue:items){
					values.put(itemValue.getId(), itemValue);
				}
			}

			for(Item item: shares){
				// Each share is checked separately, so a relationship type defined only for shares
				// still collects values when the anthology's own type does not match.
				if(isApplicableRelType(type.getType(), item.getTypeId())){
					Collection<Item> items = relationshipModel.getItems(type.getType(), item);
					for(Item itemValue:items){
						values.put(itemValue.getId(), itemValue);
					}
				}
			}
			
			// The HashMap's order is arbitrary, but the weight sort fixes the final order; only
			// items of equal weight follow the map's iteration order.
			List<Item> sortItemsByWeight = sortItemsByWeight(values.values());
			String val = "";
			for(Item item:sortItemsByWeight){
					if(!val.isEmpty()){
						val += ",";
					}
					
					val += item.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue().trim();
			}
			value.append(val);
			if (!value.toString().isEmpty())
				mapWithPics.put(type, value.toString());
			else
				mapWithPics.put(type, "");
		}
		
		return mapWithPics;
	}

public static List<String> getHeaders(ContentTypeEnum contentType, RelationshipModel relationshipModel, Item anthology){
	// Always returns two entries, the Russian header first and the English one second.
	List<String> headers = new LinkedList<String>();
	String headerRu = AnthologyTools.getProperties(anthology, ItemPropertyTypeEnum.NAME, LocaleId.RU_RU);
	String headerEn = AnthologyTools.getProperties(anthology, ItemPropertyTypeEnum.NAME, LocaleId.EN_US);
	String addHeaderRu = "";
	String addHeaderEn = "";
	
	switch (contentType) {
	case SERIALS:
	case MULTS: 
	case ANIME:
	case TV_SHOWS: {
		// Series-like types add the season only to the Russian header, labelled in Russian; the
		// English header gets no addition. Example: name "X" and season "2" give "X, " followed by
		// the SEASON label and ": 2".
		String tmp = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.SEASON);	
		if(!tmp.isEmpty()){ 
			addHeaderRu =  ItemPropertyTypeEnum.SEASON.getNameRu() + ": " + tmp;
			}
		break;
	}
	case MUSIC: {
		// Performer and writer come from the lowest-id relationship of that type in the whole
		// model, read in each locale, not from a relationship filtered by this anthology.
		addHeaderRu = AnthologyTools.getPropertyValueByLocale(relationshipModel, RelationshipTypeEnum.PERFORMER, LocaleId.RU_RU);	
		addHeaderEn = AnthologyTools.getPropertyValueByLocale(relationshipModel, RelationshipTypeEnum.PERFORMER, LocaleId.EN_US);	
		break;
	}
	case BOOKS: 
	case AUDIOBOOKS:
	case MAGAZINES: {	
		addHeaderRu = AnthologyTools.getPropertyValueByLocale(relationshipModel, RelationshipTypeEnum.WRITER, LocaleId.RU_RU);		
		addHeaderEn = AnthologyTools.getPropertyValueByLocale(relationshipModel, RelationshipTypeEnum.WRITER, LocaleId.EN_US);	
		break;
	}
	default:break;
	}
	headerRu = AnthologyTools.getHeader(headerRu, addHeaderRu);
	headerEn = AnthologyTools.getHeader(headerEn, addHeaderEn);
	// Clears the English header when it equals the Russian one, so the same text is not shown
	// twice.
	if(headerRu.equals(headerEn)){
		headerEn = "";
	}
	headers.add(headerRu);
	headers.add(headerEn);
	
	return headers;
}
/**
 * To join the header and the additional header with a comma
 *
 *  @param header
 *  @param addHeader
 * @return
 */
public static String getHeader(String header, String addHeader){
	StringBuilder res = new StringBuilder();
	// Equal strings return the header alone, so "A" and "A" never become "A, A". Other cases:
	// ("A","B") gives "A, B", ("A","") gives "A", (null,"B") gives "B", (null,null) gives "".
	if(header != null && addHeader != null && header.equals(addHeader)){
		return header;
	}
	if (header != null) {
		res.append(header);
		if (addHeader != null && !addHeader.isEmpty()) {
			res.append(", ").append(addHeader);
		}
	} else if (addHeader != null) {
		res.append(addHeader);
	}
	return res.toString();
}

/**
 * Метод получения группы качества шары
 *
 * @param itemValue
 *            Share
 * @return группа качества шары или null если это невозможно
 */
public static Integer getQualityGroup(Item itemValue) {
    // Returns null when the gradation property is missing, blank or not an integer.
    // Integer.parseInt does not trim, so " 2" passes the blank test but fails parsing and also
    // gives null.
    ItemProperty property = itemValue.getProperty(ItemPropertyTypeEnum.GRADATION_OF_VIDEO_QUALITY.getId());
    Integer qualityGroup = null;
    if (property != null) {
        String qualityGroupStr = property.getValue();
        if (org.apache.commons.lang3.StringUtils.isNotBlank(qualityGroupStr)) {
            try {
                qualityGroup = Integer.parseInt(qualityGroupStr);
            } catch (NumberFormatException e) {
                // нечисловое значение - группа не определена
            }
        }
    }
    return qualityGroup;
}

public static boolean isPersonOrOrganisation(AbstractInfoField tagType) {
    // Only fields backed by a relationship constraint can qualify; any other property type returns
    // false. When the from-end is an anthology or share, only the to-end is checked for person or
    // organization; the reverse pairing is tried only when the from-end is neither. Example: SHARE
    // to PERSON and PERSON to ANTHOLOGY both give true.
    if (tagType.getPropertyType() instanceof RelationshipTypeConstraint) {
        RelationshipTypeConstraint propertyType = (RelationshipTypeConstraint)tagType.getPropertyType();
        ItemType fromItemType = propertyType.getRelationshipType().getFromItemType();
        ItemType toItemType = propertyType.getRelationshipType().getToItemType();
        if(fromItemType.equals(ItemTypeEnum.ANTHOLOGY.getType()) 
        		|| fromItemType.equals(ItemTypeEnum.SHARE.getType())){
        	if(toItemType.equals(ItemTypeEnum.PERSON.getType())){
        		return true;
        	}else if(toItemType.equals(ItemTypeEnum.ORGANIZATION.getType())){
        		return true;
        	}
        }else if(toItemType.equals(ItemTypeEnum.ANTHOLOGY.getType()) || toItemType.equals(ItemTypeEnum.SHARE.getType())){
        	if(fromItemType.equals(ItemTypeEnum.PERSON.getType())){
        		return true;
        	}else if(fromItemType.equals(ItemTypeEnum.ORGANIZATION.getType())){
        		return true;
        	}
        }
    }
    return false;
}

public static Image iconToImage(Icon icon) {
    // An ImageIcon returns its own Image object directly. Other icons are painted at the origin
    // onto a new image sized to the icon and compatible with the default screen; without a
    // display, getDefaultScreenDevice throws HeadlessException.
    if (icon instanceof ImageIcon) {
        return ((ImageIcon)icon).getImage();
    } else  {
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        BufferedImage image = gc.createCompatibleImage(w, h);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        // Disposing the Graphics releases its resources once painting is done; the image keeps the
        // painted pixels.
        g.dispose();
        return image;
    }
}

private static List<Relationship> sortRelationshipsById(
		Collection<Relationship> relationship) 
{
	// Sorts a copy by ascending id, so the first element is the relationship with the lowest id,
	// and the caller's collection keeps its order.
	List<Relationship> sortedRelationship = new ArrayList<Relationship>(relationship);
	 Collections.sort(sortedRelationship, new Comparator<Relationship>() { 
	      @Override 
	      public int compare(Relationship o1, Relationship o2) 
	      { 
	    	  return o1.getId().compareTo(o2.getId());
	      } 
	   }); 
	 
	return sortedRelationship;	
}

public static String stringFormateRatingValue(String oldvalue){
	Float floatResult = null;
	String result;
	try{
		floatResult = Float.parseFloat(oldvalue);
		// "%4.1f" rounds to one decimal and pads to width four using the default locale's decimal
		// separator. Example: "8" gives " 8.0", and "10" gives "10.0".
		result = String.format("%4.1f", floatResult);
	}catch (NumberFormatException e){
		// Text that is not a number becomes a fixed five-character placeholder instead of an
		// exception.
		result = "   - ";
	}
	return result;
	
}

public static RelationshipTypeEnum getRelationTypeByContentType(ContentTypeEnum contentType){
		// Maps each listed content type to its genre relationship type; any type without a case
		// returns null, so callers must handle null.
		RelationshipTypeEnum result = null;
	switch (contentType) {
		case MOVIES:
			result = RelationshipTypeEnum.MOVIE_GENRE;
			break;
		case SERIALS:
			result = RelationshipTypeEnum.SERIAL_GENRE;
			break;
		case MULTS:
			result = RelationshipTypeEnum.MULT_GENRE;
			break;
		case MUSIC:
			result = RelationshipTypeEnum.MUSIC_GENRE;
			break;
		case GAMES:
			result = RelationshipTypeEnum.GAME_GENRE;
			break;
		case SOFT:
			result = RelationshipTypeEnum.SOFT_GENRE;
			break;
		case BOOKS:
			result = RelationshipTypeEnum.BOOK_GENRE;
			break;
		case IPTV:
			result = RelationshipTypeEnum.IPTV_GENRE;
			break;
		case ANIME:
			result = RelationshipTypeEnum.ANIME_GENRE;
			break;
		case TV_SHOWS:
			result = RelationshipTypeEnum.TV_SHOW_GENRE;
			break;
		case AUDIOBOOKS:
			result = RelationshipTypeEnum.AUDIOBOOK_GENRE;
			break;
		case MAGAZINES:
			result = RelationshipTypeEnum.MAGAZINE_GENRE;
			break;
		default:
			break;
	}
	return  result;
}

}
