/*
 * Restricts results to one content status. The status enum's ordinal is widened to long and used
 * as both bounds of a range on "content_status". A null status returns null, so no condition is
 * added.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentStatusEnum;

public class LuceneQueryContentStatus extends AbstractLuceneQuery {

	public LuceneQueryContentStatus(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {

		ContentStatusEnum status = filter.getStatus();
		BooleanQuery booleanQuery = null;
		if (status != null) {
			booleanQuery = new BooleanQuery();
			// The ordinal, not the name, is queried. The third constant queries 2, so reordering
			// ContentStatusEnum constants changes which number is searched.
			Long status_ordinal = (long) status.ordinal();
			booleanQuery.add(createLongRangeQuery("content_status", status_ordinal, status_ordinal), BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}
}
