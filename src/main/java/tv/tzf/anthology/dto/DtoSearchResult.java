/*
 * DtoSearchResult is a serializable envelope for a search result. It holds the paging values, a
 * total count, an optional content id, content type and category id, a map of facet counts,
 * subscription facets and attached external data. It is plain state with accessors. The int fields
 * start at -1, which marks a value never set apart from a real 0.
 */
package tv.tzf.anthology.dto;

import java.io.Serializable;
import java.util.Map;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tzf.anthology.dto.client.DtoExternalData;
import tv.tzf.anthology.dto.client.DtoSubscriptionsFacets;

public class DtoSearchResult implements Serializable {

	private static final long serialVersionUID = 5869792367027289131L;

	private DtoExternalData externalData;

	/**
	 * Exposed under the name amount through getAmount and setAmount. It stays -1 until set.
	 */
	private int totalCount = -1;

	private int offset = -1;

	private int limit = -1;

	private Long contentId;
	
	/**
	 * Maps Long keys to Long counts and is null until setFacests is called.
	 */
	private Map<Long, Long> facests;

	private ContentTypeEnum contentType;

	/**
	 * Kept apart from totalCount. As a Long it is null when unset, where totalCount defaults to
	 * -1.
	 */
	private Long allCount;
	
	private DtoSubscriptionsFacets subscriptionsFacets;
	
	private Long categoryId;

	public int getAmount() {
		return totalCount;
	}

	public void setAmount( int amount ) {
		this.totalCount = amount;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset( int offset ) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit( int limit ) {
		this.limit = limit;
	}

	public Long getContentId() {
		return contentId;
	}

	public void setContentId( Long contentId ) {
		this.contentId = contentId;
	}

	public Map<Long, Long> getFacests() {
		return facests;
	}

	public void setFacests( Map<Long, Long> facests ) {
		this.facests = facests;
	}

	public ContentTypeEnum getContentType() {
		return contentType;
	}

	public void setContentType( ContentTypeEnum contentType ) {
		this.contentType = contentType;
	}

	public void setAllCount( Long allCount ) {
		this.allCount = allCount;
	}

	public Long getAllCount() {
		return allCount;
	}

	/**
	 * Returns the externalData field under the accessor name DtoExternalData.
	 */
	public DtoExternalData getDtoExternalData() {
		return externalData;
	}

	public void setDtoExternalData( DtoExternalData anthologyPack ) {
		this.externalData = anthologyPack;
	}


	public DtoSubscriptionsFacets getSubscriptionsFacets() {
		return subscriptionsFacets;
	}


	public void setSubscriptionsFacets(DtoSubscriptionsFacets subscriptionsFacets) {
		this.subscriptionsFacets = subscriptionsFacets;
	}


	public Long getCategoryId() {
		return categoryId;
	}


	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

}
