/*
 * Holds content search parameters on top of the paging and sorting state inherited from Pager,
 * including text queries, author, date ranges, status, identifiers, cache lists, content-set
 * filters and two preference maps. It is a mutable bean filled through setters, duplicated by the
 * copy constructor and converted to and from DtoContentFilter by ContentFilterDtoFactory. Most
 * setters keep the caller's reference, while setAllowStatus and the String form of
 * addPreferedQuality store copies. isShowFacets derives a flag from three of the query fields.
 */
package tv.tz.catalog.content.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentFilter extends Pager {

    /**
     * These fifteen fields are protected, so subclasses and classes in this package read them
     * directly; the fields after status are private and reached only through the accessors.
     */
    protected ContentTypeEnum contentType;
    protected AnthologyCategoryTypeEnum categoryType;
    protected Long customCategoryId;
    protected String searchQuery;
    protected String author;
    protected String approvedBy;
    /**
     * Each date bound is a nullable Long set on its own; the accessor names differ from some field
     * names, so datePublishBegin is reached through getDatePublishingBegin and
     * setDatePublishingBegin.
     */
    protected Long datePublishBegin;
    protected Long datePublishingEnd;
    protected Long dateCreatingBegin;
    protected Long dateCreatingEnd;
    protected Long dateDownloadingBegin;
    protected Long dateDownloadingEnd;
    protected String name;
    protected String nameEng;
    protected ContentStatusEnum status;

    private Set<String> allowStatus;
    private Long allCount;
    private Long contentId;
    private Long legacyId;
    private Long contentSetId;
    /**
     * Reached through getContentSetFilters and setContentSetFilters rather than under its own
     * name.
     */
    private Map<String, List<String>> filterQuery;
    private List<String> cusetomTagsMap;
    private String infoHash;
    private List<Long> cachesId;
    private String luceneSearchQuery;
    private List<Long> cachesGroupsForDateFilter;
    private boolean notExistingOnCache;
    private boolean indexContentSet;

    private Long topAnthologyId;
    /**
     * Both preference maps start empty rather than null, so the add methods can put into them
     * straight after construction; after a setter stores null, the matching add method needs a new
     * map set first.
     */
    private Map<String, Set<String>> preferedQuality = new HashMap<String, Set<String>>();
    private Map<Long, Set<Long>> preferredFilters = new HashMap<Long, Set<Long>>();
    /**
     * Starts at 0 and is only stored and returned here.
     */
    private int threshold;
    private Long genreId;

    public ContentFilter() {
    }

    /**
     * Copies the Pager part first. Collections get new outer containers, but the lists and sets
     * held inside filterQuery, preferedQuality and preferredFilters stay shared with the source.
     */
    public ContentFilter(ContentFilter copy) {
        super(copy);
        this.contentType = copy.contentType;
        this.categoryType = copy.categoryType;
        this.customCategoryId = copy.customCategoryId;
        this.searchQuery = copy.searchQuery;
        this.author = copy.author;
        this.approvedBy = copy.approvedBy;
        this.datePublishBegin = copy.datePublishBegin;
        this.datePublishingEnd = copy.datePublishingEnd;
        this.dateCreatingBegin = copy.dateCreatingBegin;
        this.dateCreatingEnd = copy.dateCreatingEnd;
        this.dateDownloadingBegin = copy.dateDownloadingBegin;
        this.dateDownloadingEnd = copy.dateDownloadingEnd;
        this.name = copy.name;
        this.nameEng = copy.nameEng;
        this.status = copy.status;
        // A null allowStatus stays null in the copy; a non-null one goes into a new HashSet, so
        // adding or removing entries in either set leaves the other unchanged.
        if (copy.allowStatus != null) {
            this.allowStatus = new HashSet(copy.allowStatus);
        }
        this.allCount = copy.allCount;
        this.contentId = copy.contentId;
        this.legacyId = copy.legacyId;
        this.contentSetId = copy.contentSetId;
        if (copy.filterQuery != null) {
            this.filterQuery = new HashMap(copy.filterQuery);
        }
        if (copy.cusetomTagsMap != null) {
            this.cusetomTagsMap = new ArrayList(copy.cusetomTagsMap);
        }
        this.infoHash = copy.infoHash;
        if (copy.cachesId != null) {
            this.cachesId = new ArrayList(copy.cachesId);
        }
        this.luceneSearchQuery = copy.luceneSearchQuery;
        if (copy.cachesGroupsForDateFilter != null) {
            this.cachesGroupsForDateFilter = new ArrayList(copy.cachesGroupsForDateFilter);
        }
        this.notExistingOnCache = copy.notExistingOnCache;
        this.indexContentSet = copy.indexContentSet;
        this.topAnthologyId = copy.topAnthologyId;
        // When the source map is null, the field keeps the empty map from its initializer, so
        // copying a filter whose map was set to null yields an empty map, not null.
        if (copy.preferedQuality != null) {
            this.preferedQuality = new HashMap(copy.preferedQuality);
        }
        if (copy.preferredFilters != null) {
            this.preferredFilters = new HashMap(copy.preferredFilters);
        }
        this.threshold = copy.threshold;
        this.genreId = copy.genreId;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public AnthologyCategoryTypeEnum getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(AnthologyCategoryTypeEnum categoryType) {
        this.categoryType = categoryType;
    }

    public ContentTypeEnum getContentType() {
        return contentType;
    }

    public void setContentType(ContentTypeEnum contentType) {
        this.contentType = contentType;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public void setDatePublishingBegin(Long date) {
        this.datePublishBegin = date;
    }

    public Long getDatePublishingBegin() {
        return datePublishBegin;
    }

    public Long getDatePublishingEnd() {
        return datePublishingEnd;
    }

    public void setDatePublishingEnd(Long date) {
        this.datePublishingEnd = date;
    }

    public Long getDateCreatingBegin() {
        return dateCreatingBegin;
    }

    public void setDateCreatingBegin(Long date) {
        this.dateCreatingBegin = date;
    }

    public Long getDateCreatingEnd() {
        return dateCreatingEnd;
    }

    public void setDateCreatingEnd(Long date) {
        this.dateCreatingEnd = date;
    }

    public Long getDateDownloadingBegin() {
        return dateDownloadingBegin;
    }

    public void setDateDownloadingBegin(Long date) {
        this.dateDownloadingBegin = date;
    }

    public Long getDateDownloadingEnd() {
        return dateDownloadingEnd;
    }

    public void setDateDownloadingEnd(Long date) {
        this.dateDownloadingEnd = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEng() {
        return nameEng;
    }

    public void setNameEng(String name) {
        this.nameEng = name;
    }

    public ContentStatusEnum getStatus() {
        return status;
    }

    public void setStatus(ContentStatusEnum status) {
        this.status = status;
    }

    public Set<String> getAllowStatus() {
        return allowStatus;
    }

    /**
     * Keeps a private copy, so later changes to the caller's set do not reach this filter; the
     * getter still hands out the stored set itself.
     */
    public void setAllowStatus(Set<String> allowStatus) {
        if (allowStatus == null) {
            this.allowStatus = null;
        } else {
            this.allowStatus = new HashSet(allowStatus);
        }
    }

    public Long getCustomCategoryId() {
        return customCategoryId;
    }

    public void setCustomCategoryId(Long customCategoryId) {
        this.customCategoryId = customCategoryId;
    }

    public Long getAllCount() {
        return allCount;
    }

    public void setAllCount(Long allCount) {
        this.allCount = allCount;
    }

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public Long getLegacyId() {
        return legacyId;
    }

    public void setLegacyId(Long legacyId) {
        this.legacyId = legacyId;
    }

    public Long getContentSetId() {
        return contentSetId;
    }

    public void setContentSetId(Long contentSetId) {
        this.contentSetId = contentSetId;
    }

    /**
     * Stores the caller's map itself, so later changes by the caller show through
     * getContentSetFilters.
     */
    public void setContentSetFilters(Map<String, List<String>> filtersMap) {
        this.filterQuery = filtersMap;
    }

    public Map<String, List<String>> getContentSetFilters() {
        return filterQuery;
    }

    public List<String> getCusetomTagsMap() {
        return cusetomTagsMap;
    }

    public void setCusetomTagsMap(List<String> cusetomTagsMap) {
        this.cusetomTagsMap = cusetomTagsMap;
    }

    public String getInfoHash() {
        return infoHash;
    }

    public void setInfoHash(String infoHash) {
        this.infoHash = infoHash;
    }

    public List<Long> getCachesId() {
        return cachesId;
    }

    public void setCachesId(List<Long> cachesId) {
        this.cachesId = cachesId;
    }

    public String getLuceneSearchQuery() {
        return luceneSearchQuery;
    }

    public void setLuceneSearchQuery(String luceneSearchQuery) {
        this.luceneSearchQuery = luceneSearchQuery;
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

    public boolean isIndexContentSet() {
        return indexContentSet;
    }

    public void setIndexContentSet(boolean indexContentSet) {
        this.indexContentSet = indexContentSet;
    }

    /**
     * True when searchQuery or author is non-null, even as an empty string, or when
     * luceneSearchQuery is non-empty; searchQuery "" gives true while luceneSearchQuery "" alone
     * gives false, and no other field is consulted.
     */
    public boolean isShowFacets() {
        if (getSearchQuery() != null) {
            return true;
        }
        if (getAuthor() != null) {
            return true;
        }
        if (getLuceneSearchQuery() != null && !getLuceneSearchQuery().isEmpty()) {
            return true;
        }
        return false;
    }

    public Map<String, Set<String>> getPreferedQuality() {
        return preferedQuality;
    }

    public void setPreferedQuality(Map<String, Set<String>> preferedQuality) {
        this.preferedQuality = preferedQuality;
    }

    /**
     * Replaces any set already stored under name with a new HashSet of values, so duplicates
     * collapse and later changes to values do not reach the filter; a null values fails inside the
     * HashSet constructor.
     */
    public void addPreferedQuality(String name, Collection<String> values) {
        this.preferedQuality.put(name, new HashSet(values));
    }

    public Long getTopAnthologyId() {
        return topAnthologyId;
    }

    public void setTopAnthologyId(Long topAnthologyId) {
        this.topAnthologyId = topAnthologyId;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    /**
     * Shares the name of the String overload but writes into preferredFilters: it creates the set
     * for relationshiptTypeId on first use and adds value, so calls accumulate rather than
     * replace, and a repeated value is kept once.
     */
    public void addPreferedQuality(Long relationshiptTypeId, Long value) {
        Set<Long> set = preferredFilters.get(relationshiptTypeId);
        if (set == null) {
            set = new HashSet();
            preferredFilters.put(relationshiptTypeId, set);
        }
        set.add(value);
    }

    public Map<Long, Set<Long>> getPreferredFilters() {
        return preferredFilters;
    }

    public void setPreferredFilters(Map<Long, Set<Long>> preferredFilters) {
        this.preferredFilters = preferredFilters;
    }

    /**
     * The genre accessors use the name genreItemId while the field is genreId.
     */
    public void setGenreItemId(Long genreId) {
        this.genreId = genreId;
    }

    public Long getGenreItemId() {
        return genreId;
    }
}
