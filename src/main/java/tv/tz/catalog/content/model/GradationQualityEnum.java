/*
 * Three quality grades, declared from highest to lowest.
 */
package tv.tz.catalog.content.model;

public enum GradationQualityEnum {
    HI, NORMAL, LOW
}
