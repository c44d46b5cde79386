package tv.tz.catalog.content.dto;

import java.io.Serializable;

/**
 * Holds each screenshot twice, as an id and as an image model. Nothing here keeps
 * largeScreenshootId equal to largeScreenshoot's id, or the small pair in step.
 */
public class DtoContentScreenshots implements Serializable {

	private static final long	serialVersionUID	= -516495648468393841L;

	private Long				itemId;
	private Long				largeScreenshootId;
	private Long				smallScreenshootId;
	private DtoImageModel		largeScreenshoot;
	private DtoImageModel		smallScreenshoot;
	/**
	 * A primitive, so it is false until set.
	 */
	private boolean				newAnthology;

	/**
	 * @return the itemId
	 */
	public Long getItemId() {
		return itemId;
	}

	/**
	 * @param shareId
	 *            the itemId to set
	 */
	public void setItemId(Long shareId) {
		// The argument named shareId is stored as itemId.
		this.itemId = shareId;
	}

	/**
	 * @return the largeScreenshoot
	 */
	public DtoImageModel getLargeScreenshoot() {
		return largeScreenshoot;
	}

	/**
	 * @return the largeScreenshootId
	 */
	public Long getLargeScreenshootId() {
		return largeScreenshootId;
	}

	/**
	 * @param largeScreenshootId
	 *            the largeScreenshootId to set
	 */
	public void setLargeScreenshootId(Long largeScreenshootId) {
		this.largeScreenshootId = largeScreenshootId;
	}

	/**
	 * @return the smallScreenshootId
	 */
	public Long getSmallScreenshootId() {
		return smallScreenshootId;
	}

	/**
	 * @param smallScreenshootId
	 *            the smallScreenshootId to set
	 */
	public void setSmallScreenshootId(Long smallScreenshootId) {
		this.smallScreenshootId = smallScreenshootId;
	}

	/**
	 * @param largeScreenshoot
	 *            the largeScreenshoot to set
	 */
	public void setLargeScreenshoot(DtoImageModel largeScreenshoot) {
		this.largeScreenshoot = largeScreenshoot;
	}

	/**
	 * @return the smallScreenshoot
	 */
	public DtoImageModel getSmallScreenshoot() {
		return smallScreenshoot;
	}

	/**
	 * @param smallScreenshoot
	 *            the smallScreenshoot to set
	 */
	public void setSmallScreenshoot(DtoImageModel smallScreenshoot) {
		this.smallScreenshoot = smallScreenshoot;
	}

	/**
	 * @return the newAnthology
	 */
	public boolean isNewAnthology() {
		return newAnthology;
	}

	/**
	 * @param newAnthology
	 *            the newAnthology to set
	 */
	public void setNewAnthology(boolean newAnthology) {
		this.newAnthology = newAnthology;
	}

}
