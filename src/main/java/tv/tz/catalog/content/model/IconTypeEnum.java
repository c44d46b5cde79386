/*
 * Icon kinds; strOrdinal gives the zero-based position as text, "2" for POPULAR.
 */
package tv.tz.catalog.content.model;

public enum IconTypeEnum {
    DEFAULT, NEW, POPULAR, FAVORITES, CONTENT_SET;
    
    public String strOrdinal() {
        return String.valueOf(ordinal());
    }
}
