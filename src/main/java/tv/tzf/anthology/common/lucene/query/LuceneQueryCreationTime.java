/*
 * Filters on "creation_time" when the filter has both a begin and an end time. The range runs from
 * begin to end plus one day in milliseconds. If either value is null, null is returned and no
 * condition is contributed.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryCreationTime extends AbstractLuceneQuery {

	private static final String CREATION_TIME = "creation_time";
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000.
	 */
	private static final Long DAY = 86400000L;

	public LuceneQueryCreationTime(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
		Long beginTime = contentFilter.getDateCreatingBegin();
		Long endTime = contentFilter.getDateCreatingEnd();
		BooleanQuery booleanQuery = null;
		if (beginTime != null && endTime != null) {
			booleanQuery = new BooleanQuery();
			// The end is pushed forward by DAY, so an end of 1000 becomes 86401000 and the
			// following day's span is covered.
			booleanQuery.add(createLongRangeQuery(CREATION_TIME, beginTime, endTime+DAY), BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}
}
