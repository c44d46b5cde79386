/*
 * Converts between the ContentFilter bean and DtoContentFilter as a single injected instance. The
 * two directions carry different field sets, so a bean turned into a DTO and back keeps only the
 * fields both methods handle. The bean setters used in createBean store the objects the DTO
 * getters return without copying them.
 */
package tv.tz.catalog.content.model;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;

@Named
@Singleton
public class ContentFilterDtoFactory {
    
    @Inject DtoObjectFactory catalogModelFactory;

    /**
     * Carries paging, sorting, identifiers, both text queries, author, cache ids, topAnthologyId
     * and the two preference maps; approvedBy, the dates, names, status, contentSetId and infoHash
     * are not set on the DTO.
     */
    public DtoContentFilter createDto(ContentFilter bean) {
        DtoContentFilter dto = new DtoContentFilter();
        dto.setCustomCategoryId(bean.getCustomCategoryId());
        dto.setContentType(bean.getContentType());
        dto.setLimit(bean.getLimit());
        dto.setOffset(bean.getOffset());
        dto.setSearchQuery(bean.getSearchQuery());
        dto.setContentId(bean.getContentId());
        dto.setLegacyId(bean.getLegacyId());
        dto.setAuthor(bean.getAuthor());
        dto.setCachesId(bean.getCachesId());
        dto.setLuceneSearchQuery(bean.getLuceneSearchQuery());
        dto.setSortedField(bean.getSortedField());
        dto.setRevers(bean.isRevers());
        dto.setPreferedQuality(bean.getPreferedQuality());
        dto.setPrefferedSettings(bean.getPreferredFilters());
        dto.setTopAnthologyId(bean.getTopAnthologyId());
        return dto;
    }

    /**
     * Fills every bean field that createDto sends plus approvedBy, the date bounds, cache groups,
     * names, status, contentSetId and infoHash; categoryType, allowStatus and threshold stay at
     * their defaults.
     */
    public ContentFilter createBean(DtoContentFilter dto) {
        ContentFilter bean = new ContentFilter();
        bean.setCustomCategoryId(dto.getCustomCategoryId());
        bean.setContentType(dto.getContentType());
        bean.setLimit(dto.getLimit());
        bean.setOffset(dto.getOffset());
        bean.setSearchQuery(dto.getSearchQuery());
        bean.setAuthor(dto.getAuthor());
        bean.setApprovedBy(dto.getApprovedBy());
        bean.setDatePublishingBegin(dto.getDatePublishBegin());
        bean.setDatePublishingEnd(dto.getDatePublishingEnd());
        bean.setDateCreatingBegin(dto.getDateCreatingBegin());
        bean.setDateCreatingEnd(dto.getDateCreatingEnd());
        bean.setDateDownloadingBegin(dto.getDateDownloadingBegin());
        bean.setDateDownloadingEnd(dto.getDateDownloadingEnd());
        bean.setCacheGroupsForDate(dto.getCacheGroupsForDate());
        bean.setNotExistingOnCache(dto.isNotExistingOnCache());
        bean.setRevers(dto.isRevers());
        bean.setSortedField(dto.getSortedField());
        // The DTO's nameRus becomes the bean's name.
        bean.setName(dto.getNameRus());
        bean.setNameEng(dto.getNameEng());
        bean.setStatus(dto.getStatus());
        bean.setContentId(dto.getContentId());
        bean.setLegacyId(dto.getLegacyId());
        bean.setContentSetId(dto.getContentSetId());
        bean.setInfoHash(dto.getInfoHash());
        bean.setCachesId(dto.getCachesId());
        bean.setLuceneSearchQuery(dto.getLuceneSearchQuery());
        // A null from the DTO replaces the bean's initial empty map with null, so the matching add
        // method on the bean then needs a map set first.
        bean.setPreferedQuality(dto.getPreferedQuality());
        bean.setTopAnthologyId(dto.getTopAnthologyId());
        bean.setPreferredFilters(dto.getPrefferedSettings());
        return bean;
    }
}
