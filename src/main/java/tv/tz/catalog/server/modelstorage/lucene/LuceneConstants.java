/*
 * Holds string constants named for content, subscription, anthology, rating and sort properties.
 * Code elsewhere uses a constant instead of repeating its literal, so changing a value here
 * changes it for every such user. As interface fields they are implicitly public, static and
 * final, and a class can use them unqualified by implementing the interface.
 */
package tv.tz.catalog.server.modelstorage.lucene;

import java.util.Arrays;
import java.util.List;

public interface LuceneConstants
{
    
	/**
	 * Each value is the literal text that code compares against, and it can differ from the
	 * constant's name, as CONTENT_ID with "id" shows.
	 */
	public static final String CONTENT_ID = "id";
    public static final String SUBSCRIPTION_ID = "subscription_id";
    public static final String SHARE_ID = "share_id";
    public static final String CONTENT_CATEGORY = "content_category";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONTENT_TEXT = "text";
    public static final String CONTENT_ADDING_TIME = "adding_time";
    public static final String CONTENT_STATUS = "content_status";
    public static final String AVERAGE_RATING = "average_rating";
    public static final String CONTENT_SET = "content_set";
    public static final String VOTE_COUNT = "vote_count";
    public static final String INFO_HASH = "info_hash";
    public static final String DOWNLOADS = "downloads";
    public static final String ADD_X_DAYS_AGO = "add_x_days_ago";
    public static final String CACHE = "cache";
    public static final String CREATION_TIME = "creation_time";
    public static final String DOWNLOADS_BY_INTERVAL = "downloads_by_interval";
    public static final String SORT_NAME_FIELD = "sort_field";
    public static final String SORT_NAME_ENG_FIELD = "sort_name_eng_field";
    public static final String FAVORITES = "favorits";
    public static final String THRESHOLD = "threshold";
    public static final String USER_CHANGED_STATUS = "user_changed_content_status";
    public static final String DOWNLOADS_AND_DAYS = "downloadsAndDays";
    public static final String FIRST_N_DOWNLOADS = "firstNDownloads";
    public static final String ALL = "all";
    public static final String SORT_BY_RELEVANCE_ADDING_TIME = "sort_by_relevance_adding_time";
    public static final String ANTHOLOGY_STATUS = "anthology_status";
    public static final String SUBSCRIPTION_FILTER_FIELD_PREFFIX = "filter_";
    public static final String SUBSCRIPTION_USER = "subscription_user";
    public static final String SUBSCRIPTION_DELETED = "subscription_deleted";
    public static final String ANTICIPATED_HITS = "anticipated_hits";
    public static final String NEW_HITS = "new_hits";
    public static final String TOP_UPDATE_TIME = "top_update_time";
    /**
     * Groups six of the keys above in a fixed-size list from Arrays.asList: contains works on it,
     * but add or remove throws UnsupportedOperationException.
     */
    public static final List<String> longField = Arrays.asList(CONTENT_ADDING_TIME,
            CONTENT_STATUS, CONTENT_TYPE, DOWNLOADS, DOWNLOADS_BY_INTERVAL, ANTHOLOGY_STATUS);
    public static final String LAST_MODIFY_TIME = "modify_time";
    public static final String ANTHOLOGY_ID = "anthology_id";
    public static final String USER_ID = "user_id";
    public static final String ANTHOLOGY_RULE = "rule_id";
    
    /**
     * SORT_TOP_HIT and SHARE_ID_RULE_ID use their own upper-case names as values, while
     * SORT_YEAR_ADDING_TIME follows the lower-case style of the rest.
     */
    public static final String SORT_TOP_HIT = "SORT_TOP_HIT";
    public static final String SORT_YEAR_ADDING_TIME = "sort_year_adding_time";
    public static final String SHARE_ID_RULE_ID = "SHARE_ID_RULE_ID";
}
