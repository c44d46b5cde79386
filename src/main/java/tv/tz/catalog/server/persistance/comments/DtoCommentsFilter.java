/*
 * Plain serializable holder of comment search criteria; every field is a nullable wrapper with a
 * plain getter and setter, so a criterion that was never set stays null.
 */
package tv.tz.catalog.server.persistance.comments;

import java.io.Serializable;

/**
 * Criteria of a CommentsFilter: content id, time range (epoch milliseconds) and search text.
 */
public class DtoCommentsFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long contentId;
	/**
	 * Start and end are separate wrappers and may each be set or left null on its own.
	 */
	private Long startTime;
	private Long endTime;
	private String searchString;

	public Long getContentId() {
		return contentId;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
}
