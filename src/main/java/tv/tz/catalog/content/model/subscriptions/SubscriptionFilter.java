/*
 * Holds subscription-specific search criteria on top of the general content filter: ids, a
 * free-form filter string and optional flags, all nullable wrapper types. Each property is a plain
 * getter/setter pair with no validation, and deleted starts as false while the rest start as null.
 */
package tv.tz.catalog.content.model.subscriptions;

import tv.tz.catalog.content.model.ContentFilter;

public class SubscriptionFilter extends ContentFilter {
	private Long subscriptionId;
	private Long anthologyId;
	private String filter;
	private Long userId;
	private Long shareId;
	private Boolean viewed;
	private Boolean video3d;
	private Boolean autoDownload;
	private Boolean anticipatedHits;
	private Boolean newHits;
	private Boolean deleted = false;
	public SubscriptionFilter() {
		super();
	}
	/**
	 * Copies only what the ContentFilter constructor copies, so the fields declared here keep
	 * their defaults: deleted is false and the rest are null.
	 */
	public SubscriptionFilter(ContentFilter filter) {
		super(filter);
	}
	public Long getSubscriptionId() {
		return subscriptionId;
	}
	public void setSubscriptionId(Long subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	public Long getAnthologyId() {
		return anthologyId;
	}
	public void setAnthologyId(Long anthologyId) {
		this.anthologyId = anthologyId;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public Long getShareId() {
		return shareId;
	}
	public void setShareId(Long shareId) {
		this.shareId = shareId;
	}
	public Boolean getViewed() {
		return viewed;
	}
	public void setViewed(Boolean viewed) {
		this.viewed = viewed;
	}
	public void setVideo3d(Boolean value) {
		this.video3d = value;
	}
	public Boolean isVideo3d() {
		return video3d;
	}
	public void setAutoDownload(Boolean autoDownload) {
		this.autoDownload = autoDownload;
	}
	public Boolean isAutoDownload() {
		return autoDownload;
	}
	public Boolean getAnticipatedHits() {
		return anticipatedHits;
	}
	/**
	 * Takes a primitive boolean, so once anticipatedHits is set here it is true or false and
	 * cannot be put back to null; setNewHits works the same way.
	 */
	public void setAnticipatedHits(boolean anticipatedHits) {
		this.anticipatedHits = anticipatedHits;
	}
	public Boolean isNewHits() {
		return newHits;
	}
	public void setNewHits(boolean newHits) {
		this.newHits = newHits;
	}
	public Boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}
	/**
	 * Returns Integer.MAX_VALUE whatever limit the parent holds.
	 */
	@Override
	public int getLimit() {
		return Integer.MAX_VALUE;
	}
	@Override
	public String toString() {
		return "SubscriptionFilter [subscriptionId=" + subscriptionId + ", anthologyId=" + anthologyId + ", filter=" + filter + ", userId=" + userId + ", shareId=" + shareId + ", viewed=" + viewed + ", video3d=" + video3d + ", getThreshold()=" + getThreshold() + "]";
	}
}
