/*
 * Builds a new filter whose category, content type, paging, search, author, cache, sort, quality,
 * settings and top-anthology values come from an existing DtoContentFilter, so the result can be
 * used wherever the parent type is expected.
 */
package tv.tz.catalog.content.dto;

public class DtoContentFilterGS extends DtoContentFilter {

	private static final long	serialVersionUID	= -7627850659462748117L;

	/**
	 * Each value goes from a getter on dto to the matching setter on this object. A null dto
	 * throws NullPointerException at the first getter call.
	 */
	public DtoContentFilterGS(DtoContentFilter dto) {
		setCustomCategoryId(dto.getCustomCategoryId());
		setContentType(dto.getContentType());
		setLimit(dto.getLimit());
		setOffset(dto.getOffset());
		setSearchQuery(dto.getSearchQuery());
		setContentId(dto.getContentId());
		setLegacyId(dto.getLegacyId());
		setAuthor(dto.getAuthor());
		setCachesId(dto.getCachesId());
		setLuceneSearchQuery(dto.getLuceneSearchQuery());
		setSortedField(dto.getSortedField());
		setRevers(dto.isRevers());
		setPreferedQuality(dto.getPreferedQuality());
		setPrefferedSettings(dto.getPrefferedSettings());
		setTopAnthologyId(dto.getTopAnthologyId());
	}

}
