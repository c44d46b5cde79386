/*
 * Fills in the hooks of AbstractScreenshootBrowser for the online catalog. Fonts and images come
 * from shared sources. Requests for one large picture or for all thumbnails leave as
 * GetScreenShootEvent and GetAllThumbsEvent through the injected dispatcher. The id lists are read
 * from the stored MiniAnthologyModel, so setContentDetails must run before getLargeScreenShots or
 * getSmallScreenshots.
 */
package tv.tz.client.view;

import java.awt.Graphics;
import java.awt.Image;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.GetAllThumbsEvent;
import tv.tz.client.event.GetScreenShootEvent;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.model.AnthologyModel;

/**
 * Screenshot viewer of the online catalog. Thumbnails and large pictures are asked for with
 * events, and the controller hands the downloaded images back through addImage.
 */
@Named
@Singleton
public class ScreenshootBrowser extends AbstractScreenshootBrowser {

	private static final long serialVersionUID = -1813905271569946460L;

	@Inject
	private EventDispatcher eventDispatcher;

	protected MiniAnthologyModel contentDetails;

	public ScreenshootBrowser() {
		super("Скриншоты", 661, 516, true, PlatformProvider.getCurrentPlatform());
	}

	@Override
	protected void setComponentFont(Graphics g) {
		g.setFont(PTSansFont.REGULAR.getFont(12));
	}

	@Override
	protected Image loadImage(String name) {
		return FirstView.loadImage(name);
	}

	@Override
	protected void doOnlineScreenShootEvent(Object sender, Long imageId) {
		// Sends along the model last stored by setContentDetails, so the handler knows which
		// content the id belongs to.
		eventDispatcher.fireEvent(new GetScreenShootEvent(sender, imageId, contentDetails));
	}

	@Override
	protected void setContentDetails(AnthologyModel contentDetails) {
		// Only a MiniAnthologyModel is accepted; any other AnthologyModel throws
		// ClassCastException here.
		this.contentDetails = (MiniAnthologyModel) contentDetails;
	}

	@Override
	protected void doAllThumbsEvent(AbstractScreenshootBrowser browser, Item anthology, AnthologyModel contentDetails) {
		// Uses the model passed in, not the stored field, and casts it the same way.
		eventDispatcher.fireEvent(new GetAllThumbsEvent(browser, anthology, (MiniAnthologyModel) contentDetails));
	}

	@Override
	protected List<Long> getLargeScreenShots(Long itemId) {
		// With no model stored yet this throws NullPointerException.
		return contentDetails.getLargeScreenShots(itemId);
	}

	@Override
	protected List<Long> getSmallScreenshots(Long itemId) {
		return contentDetails.getSmalScreenShots(itemId);
	}
}
