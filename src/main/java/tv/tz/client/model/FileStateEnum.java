/*
 * Lists the states a single file within a download can take.
 */
package tv.tz.client.model;

public enum FileStateEnum {
    
    CHOSEN,
    NOT_CHOSEN,
    PAUSED,
    DELETED;
    
}
