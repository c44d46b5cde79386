/*
 * Immutable event carrying a list of Long values named images, kept by reference exactly as
 * passed.
 */
package tv.tz.client.event;

import java.util.List;

public class RequestImagesEvent extends AppEvent {

	private static final long serialVersionUID = -7133872310521659046L;

	private final List<Long> images;

	public RequestImagesEvent(Object source, List<Long> images) {
		super(source);
		this.images = images;
	}

	public List<Long> getImages() {
		return images;
	}

}
