/*
 * The two kinds an info field's type can take.
 */
package tv.tz.catalog.content.filter;

public enum TypesEnum {
    ITEM_TYPE,
    RELATION_TYPE,
    ;
}
