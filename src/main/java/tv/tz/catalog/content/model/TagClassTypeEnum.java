/*
 * Value kinds a tag class can declare; TagClassEnum uses only NONE and STRING.
 */
package tv.tz.catalog.content.model;

public enum TagClassTypeEnum {
    NONE, TEXT, TEXT_STORED, STRING, LONG, FLOAT;

}
