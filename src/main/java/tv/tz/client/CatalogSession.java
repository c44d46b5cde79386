/*
 * Client session type for the catalog, adding nothing to ClientSession.
 */
package tv.tz.client;

import tv.tz.catalog.client.ClientSession;

public class CatalogSession extends ClientSession {
}
