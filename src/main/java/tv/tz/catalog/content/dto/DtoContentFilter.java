/*
 * Serializable set of query criteria: content and category type, text and Lucene queries, paging,
 * names, author, status, date ranges, ids, cache lists and preference maps. Every criterion is
 * plain get/set state with no checks. Reference fields start null, and only offset and limit start
 * at values other than the type default. Fields marked protected can be read directly by
 * subclasses and by code in the same package; the private ones only through their accessors.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;

public class DtoContentFilter implements Serializable {

    private static final long serialVersionUID = 1879792651852122764L;
    private ContentTypeEnum     contentType;
    /**
     * Written by setCategoryType; inside this class it is read only by toString.
     */
    private CategoryTypeEnum    categoryType;
    protected Long      customCategoryId;
    /**
     * searchQuery and luceneSearchQuery are separate fields, and setting one does not touch the
     * other.
     */
    private String      searchQuery;
    /**
     * offset and limit start at -1 rather than 0, so an object whose setters were never called can
     * be told apart from one explicitly set to zero. The setters accept any int without range
     * checks.
     */
    private int offset=-1;
    private int limit=-1;
    private boolean revers;
    
    protected String author;
    protected String approvedBy;
    /**
     * Date bounds are boxed Longs and null when unset. Each range has separate begin and end
     * fields that are not checked against each other, so begin may be greater than end.
     */
    protected Long datePublishBegin;
    protected Long datePublishingEnd;
    protected Long dateCreatingBegin;
    protected Long dateCreatingEnd;
    protected Long dateDownloadingBegin;
    protected Long dateDownloadingEnd;
    
    protected Long contentSetId;
    protected String nameRus;
    protected String nameEng;
    protected ContentStatusEnum status;
    protected String sortedField;

	/**
	 * contentId, legacyId and infoHash are private, nullable and null until their setters are
	 * called.
	 */
	private Long contentId;
	
    private Long legacyId;
    private String infoHash;
    /**
     * The lists and maps below are stored by reference: setters keep the caller's object and
     * getters return it, so changes on either side are shared. They are null until set.
     */
    private List<Long> cachesId;
    
    /** Lucene search query. */
	private String luceneSearchQuery;
	
	/**
	 * Read and written through getCacheGroupsForDate and setCacheGroupsForDate, whose names differ
	 * from this field's name.
	 */
	private List<Long> cachesGroupsForDateFilter;
	
	/**
	 * A primitive flag, so it reads false until set.
	 */
	private boolean notExistingOnCache;
	
	private Map<String, Set<String>> preferedQuality;
	
	private Long topAnthologyId;
	
	/**
	 * The keys and values of both preference maps are stored as given, and this class never reads
	 * inside them.
	 */
	private Map<Long, Set<Long>> prefferedSettings;

	public DtoContentFilter() {
	}

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset=offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit=limit;
    }

    public void setCategoryType(CategoryTypeEnum categoryType) {
        this.categoryType=categoryType;
    }
    
    public ContentTypeEnum getContentType() {
        return contentType;
    }
    
    public void setContentType(ContentTypeEnum contentType) {
        this.contentType=contentType;
    }
    
    public boolean isRevers() {
        return revers;
    }
    
    public void setRevers(boolean revers) {
        this.revers=revers;
    }
    
    public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author=author;
	}

	public String getApprovedBy() {
		return approvedBy;
	}

	public void setApprovedBy(String approvedBy) {
		this.approvedBy=approvedBy;
	}

	

	public Long getDatePublishBegin() {
		return datePublishBegin;
	}

	public void setDatePublishBegin(Long datePublishBegin) {
		this.datePublishBegin=datePublishBegin;
	}

	public Long getDatePublishingEnd() {
		return datePublishingEnd;
	}

	public void setDatePublishingEnd(Long datePublishingEnd) {
		this.datePublishingEnd=datePublishingEnd;
	}

	public Long getDateCreatingBegin() {
		return dateCreatingBegin;
	}

	public void setDateCreatingBegin(Long dateCreatingBegin) {
		this.dateCreatingBegin=dateCreatingBegin;
	}

	public Long getDateCreatingEnd() {
		return dateCreatingEnd;
	}

	public void setDateCreatingEnd(Long dateCreatingEnd) {
		this.dateCreatingEnd=dateCreatingEnd;
	}

	public Long getDateDownloadingBegin() {
		return dateDownloadingBegin;
	}

	public void setDateDownloadingBegin(Long dateDownloadingBegin) {
		this.dateDownloadingBegin=dateDownloadingBegin;
	}

	public Long getDateDownloadingEnd() {
		return dateDownloadingEnd;
	}

	public void setDateDownloadingEnd(Long dateDownloadingEnd) {
		this.dateDownloadingEnd=dateDownloadingEnd;
	}

    public String getNameRus() {
		return nameRus;
	}

	public void setNameRus(String nameRus) {
		this.nameRus=nameRus;
	}

	public String getNameEng() {
		return nameEng;
	}

	public void setNameEng(String nameEng) {
		this.nameEng=nameEng;
	}

	public ContentStatusEnum getStatus() {
		return status;
	}

	public void setStatus(ContentStatusEnum status) {
		this.status=status;
	}

	public String getSortedField() {
		return sortedField;
	}

	public void setSortedField(String sortedField) {
		this.sortedField=sortedField;
	}
	public Long getContentSetId() {
		return contentSetId;
	}
	public void setContentSetId(Long contentSetId) {
		this.contentSetId=contentSetId;
	}
	
	public Long getCustomCategoryId() {
		return customCategoryId;
	}
	public void setCustomCategoryId(Long customCategoryId) {
		this.customCategoryId=customCategoryId;
	}
	public Long getContentId() {
		return contentId;
	}
	public void setContentId(Long contentId) {
		this.contentId=contentId;
	}

	public Long getLegacyId() {
		return legacyId;
	}

	public void setLegacyId(Long value) {
		this.legacyId=value;
	}

	public String getInfoHash() {
		return infoHash;
	}

	public void setInfoHash(String infoHash) {
		this.infoHash=infoHash;
	}
	
	public List<Long> getCachesId() {
		return cachesId;
	}
	
	public void setCachesId(List<Long> cachesId) {
		this.cachesId = cachesId;
	}

	public void setLuceneSearchQuery(String luceneSearchQuery) {
		this.luceneSearchQuery = luceneSearchQuery;
	}
	
	public String getLuceneSearchQuery() {
		return luceneSearchQuery;
	}

	public List<Long> getCacheGroupsForDate() {
		return cachesGroupsForDateFilter;
	}
	
	public void setCacheGroupsForDate(List<Long> cachesGroupsForDateFilter) {
		this.cachesGroupsForDateFilter = cachesGroupsForDateFilter;
	}
	
	public boolean isNotExistingOnCache() {
		return notExistingOnCache;
	}
	
	public void setNotExistingOnCache(boolean notExistingOnCache) {
		this.notExistingOnCache = notExistingOnCache;
	}

	/**
	 * Shows only contentType, categoryType, offset and limit; no other criterion appears. A new
	 * object prints as DtoContentFilter [contentType=null, categoryType=null, offset=-1,
	 * limit=-1].
	 */
	@Override
	public String toString() {
		return "DtoContentFilter [contentType=" + contentType + ", categoryType=" + categoryType + ", offset=" + offset
				+ ", limit=" + limit + "]";
	}
	
	public Map<String, Set<String>> getPreferedQuality() {
		return preferedQuality;
	}

	public void setPreferedQuality(Map<String, Set<String>> preferedQuality) {
		this.preferedQuality = preferedQuality;
	}

	public Long getTopAnthologyId() {
		return topAnthologyId;
	}
	
	public void setTopAnthologyId(Long topAnthologyId) {
		this.topAnthologyId = topAnthologyId;
	}
	
	public Map<Long, Set<Long>> getPrefferedSettings() {
		return prefferedSettings;
	}
	
	public void setPrefferedSettings(Map<Long, Set<Long>> prefferedSettings) {
		this.prefferedSettings = prefferedSettings;
	}
	
}
