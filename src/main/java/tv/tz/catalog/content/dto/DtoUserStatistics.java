/*
 * Holds per-user counters for downloads, uploads, created content and uploaded own content, along
 * with a float rating. The add method can sum another instance's counters into this one.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

public class DtoUserStatistics implements Serializable {

	private static final long	serialVersionUID	= -2980022024503295321L;

	private Long				downloaded;

	private Long				uploaded;

	private Long				createdContent;

	private Long				uploadedOwnContent;

	/**
	 * The add method leaves this untouched, so a summed result keeps its own rating.
	 */
	private float				rating;

	public Long getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(Long downloaded) {
		this.downloaded = downloaded;
	}

	public Long getUploaded() {
		return uploaded;
	}

	public void setUploaded(Long uploaded) {
		this.uploaded = uploaded;
	}

	public Long getCreatedContent() {
		return createdContent;
	}

	public void setCreatedContent(Long createdContent) {
		this.createdContent = createdContent;
	}

	public Long getUploadedOwnContent() {
		return uploadedOwnContent;
	}

	public void setUploadedOwnContent(Long uploadedOwnContent) {
		this.uploadedOwnContent = uploadedOwnContent;
	}

	/**
	 * Adds each of the four Long counters of dto to the matching counter here by unboxing. Because
	 * the counters start null, any counter still unset on either side throws NullPointerException.
	 * For example, downloaded 10 plus 5 becomes 15. A sum beyond Long range wraps around without
	 * error.
	 */
	public void add(DtoUserStatistics dto) {
		setDownloaded(getDownloaded() + dto.getDownloaded());
		setUploaded(getUploaded() + dto.getUploaded());
		setCreatedContent(getCreatedContent() + dto.getCreatedContent());
		setUploadedOwnContent(getUploadedOwnContent() + dto.getUploadedOwnContent());
	}

	/**
	 * @return the rating
	 */
	public float getRating() {
		return rating;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(float rating) {
		this.rating = rating;
	}

}
