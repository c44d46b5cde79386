/*
 * Filters by a time range across several cache groups. Each group id gets its own range on the
 * field "cache" + id, from begin to end plus one day. The ranges are joined as SHOULD, so matching
 * any one group is enough, and that group is required as a whole. A null begin, null end, or null
 * or empty group list returns null.
 */
package tv.tzf.anthology.common.lucene.query;

import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryEntryChangedTime extends AbstractLuceneQuery {
	private static final Long DAY = 86400000L;

	public LuceneQueryEntryChangedTime(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
		Long beginTime = contentFilter.getDateDownloadingBegin();
		Long endTime = contentFilter.getDateDownloadingEnd();
		List<Long> cacheGroups = contentFilter.getCacheGroupsForDate();
		BooleanQuery booleanQuery = null;
		if (beginTime != null && endTime != null && cacheGroups != null && !cacheGroups.isEmpty()) {
			BooleanQuery tmp = new BooleanQuery();
			for (Long groupId : cacheGroups) {
				// Group id 7 targets field "cache7"; with begin 0 and end 0 the range is 0 to
				// 86400000.
				tmp.add(createLongRangeQuery("cache"+groupId, beginTime, endTime+DAY), BooleanClause.Occur.SHOULD);
			}
			booleanQuery = new BooleanQuery();
			booleanQuery.add(tmp, BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}
}
