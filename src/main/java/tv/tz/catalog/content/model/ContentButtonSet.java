/*
 * Lists four button-set variants, split into playable and ready, playable but not ready,
 * downloadable, and other content.
 */
package tv.tz.catalog.content.model;

public enum ContentButtonSet {

    PLAYABLE_READY,
    PLAYABLE_NOT_READY,
    DOWNLOADABLE_CONTENT,
    OTHER_CONTENT

}
