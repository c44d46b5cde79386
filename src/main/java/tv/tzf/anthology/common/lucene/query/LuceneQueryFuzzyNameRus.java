/*
 * Builds a fuzzy match on the name. The whole name is trimmed, lowercased and passed through
 * replace, then used as one untokenized term on "sort_field". A FuzzyQuery on that term is the
 * single required clause. A null name returns null.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.Query;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryFuzzyNameRus extends AbstractLuceneQuery {

	public LuceneQueryFuzzyNameRus(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		String quesryText = filter.getName();
		BooleanQuery rxpQuery = null;
		if (quesryText != null) {
			quesryText = quesryText.trim().toLowerCase();
			quesryText = replace(quesryText);
			rxpQuery = new BooleanQuery();
			Term regex = new Term("sort_field", quesryText.trim());
			// Allows up to 2 edits with no fixed prefix, expands at most 5 terms, and does not
			// count a transposition as one edit.
			Query query = new FuzzyQuery(regex, 2, 0, 5, false);
			rxpQuery.add(query, BooleanClause.Occur.MUST);
		}
		return rxpQuery;
	}
}
