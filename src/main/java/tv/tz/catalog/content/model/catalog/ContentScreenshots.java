/*
 * Holds one item's id with its large and small screenshot images, which DtoObjectFactory converts
 * to and from DtoContentScreenshots one image at a time.
 */
package tv.tz.catalog.content.model.catalog;

import tv.tz.catalog.model.ImageModel;

public class ContentScreenshots {
	private Long itemId;
	private ImageModel largeScreenshoot;
	private ImageModel smallScreenshoot;

	public Long getItemId() {
		return itemId;
	}

	/**
	 * The argument named shareId is stored as the item id.
	 */
	public void setItemId(Long shareId) {
		this.itemId = shareId;
	}

	public ImageModel getLargeScreenshoot() {
		return largeScreenshoot;
	}

	public void setLargeScreenshoot(ImageModel largeScreenshoot) {
		this.largeScreenshoot = largeScreenshoot;
	}

	public ImageModel getSmallScreenshoot() {
		return smallScreenshoot;
	}

	public void setSmallScreenshoot(ImageModel smallScreenshoot) {
		this.smallScreenshoot = smallScreenshoot;
	}

}
