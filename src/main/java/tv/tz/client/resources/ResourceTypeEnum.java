/*
 * These are the kinds of value a ResourceEnum entry names: text, folder or file.
 */
package tv.tz.client.resources;

public enum ResourceTypeEnum {
    STRING, FOLDER, FILE;
}
