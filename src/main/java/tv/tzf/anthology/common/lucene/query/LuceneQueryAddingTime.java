/*
 * Restricts results to an adding_time range taken from the filter's publishing begin and end
 * timestamps in milliseconds, and returns null unless both bounds are set.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryAddingTime extends AbstractLuceneQuery {
	private static final String ADDING_TIME = "adding_time";
	/**
	 * One day in milliseconds: 86 400 000.
	 */
	private static final Long DAY = 24 * 60 * 60 * 1000L;

	public LuceneQueryAddingTime(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
		Long beginTime = contentFilter.getDatePublishingBegin();
		Long endTime = contentFilter.getDatePublishingEnd();

		BooleanQuery booleanQuery = null;

		if (beginTime != null && endTime != null) {
			// The upper bound is moved one day later so the end day counts in full: an end of 1
			// 000 000 000 gives an upper bound of 1 086 400 000.
			booleanQuery = createLongRangeQuery(ADDING_TIME, beginTime, endTime + DAY);
		}

		return booleanQuery;
	}

}
