/*
 * Builds the category restriction from the filter's category type. GENRE matches content_category
 * by the genre item id, CUSTOM_SET matches content_set by the custom category id, and FILTER
 * either turns the set's filter map into clauses or falls back to a content_set match. Returns
 * null when the custom category id or the type is missing, or when no clause was added.
 */
package tv.tzf.anthology.common.lucene.query;

import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;

import tv.tz.anthology.common.filtercategory.CategoryItemHelper;
import tv.tz.catalog.content.model.AnthologyCategoryTypeEnum;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tzf.anthology.common.lucene.LuceneHelper;

/**
 * Запрос по типу категории (жанр, фильтр, пользовательский сет)
 *
 */
public class LuceneQueryCategoryType extends AbstractLuceneQuery {
	/**
	 * Month, week and day in milliseconds, with a month counted as 30 days.
	 */
	protected static final long MONTH = 30 * 24 * 60 * 60 * 1000L;
	protected static final long WEEK  = 7 * 24 * 60 * 60 * 1000L;
	protected static final long DAY   = 1 * 24 * 60 * 60 * 1000L;

	public LuceneQueryCategoryType(Analyzer analyzer) {
		super(analyzer);
	}


	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		Long customCategoryId = filter.getCustomCategoryId();
		// The custom category id is required before any type is handled, even GENRE, which reads a
		// different id.
		if (customCategoryId == null) {
			return null;
		}
		AnthologyCategoryTypeEnum categoryType = filter.getCategoryType();
		if (categoryType == null) {
			return null;
		}
		BooleanQuery booleanQuery = new BooleanQuery();

		switch (categoryType) {
			case GENRE:
				Long tagValueId = filter.getGenreItemId();
				// Exact match on one id, written as the range [id, id].
				booleanQuery.add(createLongRangeQuery("content_category", tagValueId, tagValueId), BooleanClause.Occur.MUST);
				break;
			case FILTER:
				tagValueId = filter.getCustomCategoryId();
				Map<String, List<String>> setQueryMap = filter.getContentSetFilters();
				// The set is treated as filter-driven when its map exists without the
				// downloadsAndDays and firstNDownloads keys, or when the filter marks it as an
				// indexed content set.
				boolean isContentSet = (isContentSetWithFilter(setQueryMap) || filter.isIndexContentSet());

				if (isContentSet) {
					/* если выбран сет "all", запрос выбирает все контенты */
					if (setQueryMap.get("all") != null) {
						QueryParser queryParser = new QueryParser(Version.LUCENE_40, null, analyzer);
						queryParser.setLowercaseExpandedTerms(true);
						Query query = queryParser.parse("*:*");
						booleanQuery.add(query, BooleanClause.Occur.MUST);
						break;
					}
					// The map and the query under construction go to LuceneHelper; if no clause
					// results, the check below returns null.
					LuceneHelper.filtersToQuery(booleanQuery, setQueryMap);

				} else if (CategoryItemHelper.isIndexableContentSet(setQueryMap)) {
					// Otherwise, when CategoryItemHelper reports the map as indexable, the match
					// is membership in the content_set with this id.
					tagValueId = filter.getCustomCategoryId();
					booleanQuery.add(createLongRangeQuery("content_set", tagValueId, tagValueId), BooleanClause.Occur.MUST);
				}

				break;
			case CUSTOM_SET:
				tagValueId = filter.getCustomCategoryId();
				booleanQuery.add(createLongRangeQuery("content_set", tagValueId, tagValueId), BooleanClause.Occur.MUST);
				break;
		}

		// Covers a FILTER category that produced no clauses, and any type the switch does not
		// handle.
		if (booleanQuery.getClauses().length == 0) {
			return null;
		}
		return booleanQuery;
	}

	/**
	 * Returns true for a non-null map where neither downloadsAndDays nor firstNDownloads maps to a
	 * non-null value: a map holding only genre gives true, one holding firstNDownloads gives
	 * false, and null gives false.
	 */
	protected boolean isContentSetWithFilter(Map<String, List<String>> setQueryMap) {
		if (setQueryMap != null) {
			if (setQueryMap.get("downloadsAndDays") != null || setQueryMap.get("firstNDownloads") != null) {
				return false;
			}
			return true;
		}
		return false;
	}

}
