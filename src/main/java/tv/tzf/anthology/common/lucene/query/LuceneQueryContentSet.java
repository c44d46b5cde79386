/*
 * Restricts results to one content set. When the filter carries a content set id, the returned
 * query requires the "content_set" long field to fall in the inherited range helper with that id
 * as both bounds. Otherwise null is returned and no restriction is added.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryContentSet extends AbstractLuceneQuery {

	public LuceneQueryContentSet(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		Long contentSetId = filter.getContentSetId();
		BooleanQuery booleanQuery = null;
		if (contentSetId != null) {
			booleanQuery = new BooleanQuery();
			// The id is passed as both lower and upper bound, so for id 42 the range is 42 to 42.
			booleanQuery.add(createLongRangeQuery("content_set", contentSetId, contentSetId), BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}
}
