/*
 * Immutable event carrying a map from Long keys to ImageModel values, kept by reference exactly as
 * the caller passed it.
 */
package tv.tz.client.event;

import java.util.Map;

import tv.tz.catalog.model.ImageModel;

public class SlidesRequestedEvent extends AppEvent {

	private static final long serialVersionUID = 3731041479196622693L;

	private final Map<Long, ImageModel> slides;

	public SlidesRequestedEvent(Object source, Map<Long, ImageModel> slides) {
		super(source);
		this.slides = slides;
	}

	public Map<Long, ImageModel> getSlides() {
		return slides;
	}

}
