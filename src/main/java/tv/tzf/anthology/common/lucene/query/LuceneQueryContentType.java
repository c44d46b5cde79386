/*
 * Restricts results to one content type. The type enum's ordinal is widened to long and used as
 * both bounds of a range on "content_type". A null type returns null, so no condition is added.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;

public class LuceneQueryContentType extends AbstractLuceneQuery {

	public LuceneQueryContentType(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		ContentTypeEnum contentType = filter.getContentType();
		BooleanQuery booleanQuery = null;
		if (contentType != null) {
			booleanQuery = new BooleanQuery();
			// Ordinal position is what is queried. The first constant queries 0, so reordering
			// ContentTypeEnum constants changes the number searched.
			Long endType = (long) contentType.ordinal();
			booleanQuery.add(createLongRangeQuery("content_type", endType, endType), BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}
}
