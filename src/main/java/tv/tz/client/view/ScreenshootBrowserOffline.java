/*
 * Reports itself offline and replaces the thumbnail request with a direct lookup. Each id in the
 * inherited small and large id lists is fetched from the image storage and put into the inherited
 * mapImage, so no event is fired.
 */
package tv.tz.client.view;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.server.modelstorage.IImageStorage;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.model.AnthologyModel;

/**
 * Screenshot viewer of the collection. The pictures of a share are read from the local image
 * storage when it is opened, so nothing is asked for over the network.
 */
@Named
@Singleton
public class ScreenshootBrowserOffline extends ScreenshootBrowser {

	private static final long serialVersionUID = 2000906286361858453L;

	@Inject
	private IImageStorage imageStorage;

	@Override
	protected boolean isOnline() {
		return false;
	}

	@Override
	protected void doAllThumbsEvent(AbstractScreenshootBrowser browser, Item anthology, AnthologyModel contentDetails) {
		// Small and large ids go into the same mapImage, keyed by id.
		putLocalImages(listSmallId);
		putLocalImages(listLargeId);
	}

	private void putLocalImages(Iterable<Long> ids) {
		for (Long id : ids) {
			// An id with no stored image is skipped, and stays absent from the map.
			ImageModel image = imageStorage.getImageModelById(id, true);
			if (image != null) {
				mapImage.put(id, image);
			}
		}
	}
}
