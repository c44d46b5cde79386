/*
 * Serializable pair of anthology id and rating, both set by the only constructor.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

/**
 * The user's own rating of an anthology (ADD_OWN_RATING).
 */
public class DtoContentOwnRating implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long anthologyId;
	/**
	 * A primitive float, so it is never null; no range is enforced here.
	 */
	private float rating;

	public DtoContentOwnRating(Long anthologyId, float rating) {
		this.anthologyId = anthologyId;
		this.rating = rating;
	}

	public Long getAnthologyId() {
		return anthologyId;
	}

	public void setAnthologyId(Long anthologyId) {
		this.anthologyId = anthologyId;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}
}
