/*
 * Client-side worker that runs 500 download threads, uses a bundled cover image re-encoded as JPEG
 * as the fallback icon, and announces each finished image with a CatalogChangedEvent carrying the
 * model's online catalog.
 */
package tv.tz.client.images;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.model.Model;
import tv.tz.client.view.FirstView;

@Named
@Singleton
public class ClientDataDownloadWorker extends AbstractDataDownloadWorker {
	private static final int THREADS_COUNT = 500;
	@Inject
	private Model model;
	private byte[] defaultIcon;
	/**
	 * If the image cannot be loaded or encoded, the exception is logged and defaultIcon stays
	 * null, so fallbacks then store null bytes.
	 */
	public ClientDataDownloadWorker() {
		try {
			BufferedImage image = (BufferedImage) FirstView.loadImage("cover 130x185.png");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", baos);
			defaultIcon = baos.toByteArray();
		} catch (Exception e) {
			log.debug("exception init defaultIcon", e);
		}
	}
	protected void fireEvent() {
		eventDispatcher.fireEvent(new CatalogChangedEvent(this, model.getOnlineCatalog()));
	}

	@Override
	protected byte[] getDefaultIcon() {
		return defaultIcon;
	}

	@Override
	protected int getThreadsCount() {
		return THREADS_COUNT;
	}

}
