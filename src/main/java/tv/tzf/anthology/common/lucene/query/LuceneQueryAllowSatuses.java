/*
 * Builds a match-any query over the allowed content statuses. Each status name in the filter is
 * mapped to its ContentStatusEnum constant and compared by ordinal against the numeric
 * content_status field, and the method returns null when no status is given.
 */
package tv.tzf.anthology.common.lucene.query;

import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentStatusEnum;

public class LuceneQueryAllowSatuses extends AbstractLuceneQuery {
	private static final String CONTENT_STATUS = "content_status";

	public LuceneQueryAllowSatuses(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		BooleanQuery booleanQuery = null;

		booleanQuery = new BooleanQuery();
		Set<String> allowStatus = filter.getAllowStatus();
		if (allowStatus != null) {
			for (String status : allowStatus) {
				ContentStatusEnum contentStatus = ContentStatusEnum.valueOf(status);
				if (contentStatus == null) {
					contentStatus = ContentStatusEnum.PENDING;
				}
				// The match depends on the order of ContentStatusEnum constants: a constant with
				// ordinal 2 becomes the range [2, 2].
				long ordinal = contentStatus.ordinal();
				// With only SHOULD clauses, a document matches when any one listed status matches.
				booleanQuery.add(createLongRangeQuery(CONTENT_STATUS, ordinal, ordinal), BooleanClause.Occur.SHOULD);
			}
		}
		// A null or empty status set leaves no clauses, and null is returned instead of an empty
		// query.
		if (booleanQuery == null || booleanQuery.getClauses().length == 0) {
			return null;
		}
		return booleanQuery;
	}
}
