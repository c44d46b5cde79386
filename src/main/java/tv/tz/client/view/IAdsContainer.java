/*
 * Contract for a component that hosts advertising browsers, grouped under Boolean keys, and
 * reports its size.
 */
package tv.tz.client.view;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.client.view.advertising.AdvertisingBrowser;

public interface IAdsContainer {

    public MultiValueHashMap<Boolean, AdvertisingBrowser> getAdsBrowser();

    public int getWidth();

    public int getHeight();
}
