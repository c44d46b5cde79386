/*
 * Names each non-empty combination of the three availability flags catalog, collection and
 * subscription, indexes the constants by those flags in a static map, and gives the position as
 * text through strOrdinal.
 */
package tv.tz.catalog.content.model;

import java.util.HashMap;
import java.util.Map;

public enum CategoryAvailableType {
    ALL(true, true, true),
    CATALOG(true, false, false),
    COLLECTION(false, true, false),
    SUBSCRIPTION(false, false, true),
    CATALOG_COLLECTION(true, true, false),
    CATALOG_SUBSCRIPTION(true, false, true),
    COLLECTION_SUBSCTIPTION(false, true, true);
    
    private final boolean catalog;
    private final boolean collection;
    private final boolean subscription;
    private static Map<String, CategoryAvailableType> byAvalible = new HashMap<>();
    
    static {
    	for( CategoryAvailableType availableType : values() ) {
    		// The key joins the three flags in catalog, collection, subscription order, so
    		// CATALOG_SUBSCRIPTION gives "truefalsetrue"; the seven constants form seven distinct
    		// keys, so no put overwrites another, and "falsefalsefalse" has no entry.
    		String key = String.valueOf( availableType.isCatalog() ) + 
    				String.valueOf( availableType.isCollection()) + 
    				String.valueOf( availableType.isSubscription() );
    		byAvalible.put(key, availableType);
    	}
    }

    private CategoryAvailableType(boolean catalog, boolean collection, boolean subscription) {
        this.catalog = catalog;
        this.collection = collection;
        this.subscription = subscription;
    }

    public boolean isCatalog() {
        return catalog;
    }

    public boolean isCollection() {
        return collection;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public String strOrdinal() {
        return String.valueOf(ordinal());
    }
}
