/*
 * Declares an empty class in the catalog package, holding no state or behavior.
 */
package tv.tz.client.model.catalog;

public class CatalogStorage {
}
