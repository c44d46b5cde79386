package tv.tz.catalog.content.dto;

import java.io.Serializable;

public class DtoSlide implements Serializable {

	private static final long	serialVersionUID	= 7804809583623302289L;

	private Long				anthologyId;

	private DtoImageModel		image;

	/**
	 * The only constructor. Both values are stored as passed, and either may be null.
	 */
	public DtoSlide(Long anthologyId, DtoImageModel image) {
		this.anthologyId = anthologyId;
		this.image = image;
	}

	/**
	 * @return the anthologyId
	 */
	public Long getAnthologyId() {
		return anthologyId;
	}

	/**
	 * @param anthologyId
	 *            the anthologyId to set
	 */
	public void setAnthologyId(Long anthologyId) {
		this.anthologyId = anthologyId;
	}

	/**
	 * @return the image
	 */
	public DtoImageModel getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(DtoImageModel image) {
		this.image = image;
	}

}
