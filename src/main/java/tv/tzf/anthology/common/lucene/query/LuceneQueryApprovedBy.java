/*
 * Builds a case-insensitive prefix query on user_changed_content_status from the filter's
 * approvedBy value, and returns null when that value is null or blank.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryApprovedBy extends AbstractLuceneQuery {

	private static final String FIELD_NAME = "user_changed_content_status".toLowerCase();

	public LuceneQueryApprovedBy(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		String approvedBy = filter.getApprovedBy();
		BooleanQuery booleanQuery = null;
		if (approvedBy != null) {
			booleanQuery = new BooleanQuery();
			// QueryParser для поиска по полю и значению
			QueryParser authorParser = new QueryParser(Version.LUCENE_40, FIELD_NAME, analyzer);
			authorParser.setLowercaseExpandedTerms(true);
			// Escaping makes query-syntax characters literal before the wildcard is appended, and
			// trimming lets a value made only of spaces end up empty.
			String escapeApprovedBy = QueryParser.escape(approvedBy).trim();
			if(escapeApprovedBy.isEmpty()){
				return null;
			}
			// The trailing * makes this a prefix match: "ivan" matches any term that starts with
			// "ivan".
			escapeApprovedBy = escapeApprovedBy + "*";
			// Wildcard terms are not analysed, so the value is lowercased here as well as by
			// setLowercaseExpandedTerms.
			booleanQuery.add(authorParser.parse(escapeApprovedBy.toLowerCase()),BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}

}
