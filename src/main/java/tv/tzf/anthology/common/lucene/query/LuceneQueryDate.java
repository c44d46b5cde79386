/*
 * Matches the publishing begin date against "adding_time" as a range one day long starting at that
 * date. A null date returns null and adds no condition.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryDate extends AbstractLuceneQuery {
	private static final Long DAY = 86400000L;

	public LuceneQueryDate(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		Long date = filter.getDatePublishingBegin();
		BooleanQuery booleanQuery = null;
		if (date != null) {
			booleanQuery = new BooleanQuery();
			// For a date of 0 the range is 0 to 86400000.
			booleanQuery.add(createLongRangeQuery("adding_time", date, date + DAY), BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}
}
