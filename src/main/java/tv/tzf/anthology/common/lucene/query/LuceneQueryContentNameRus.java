/*
 * Builds a name filter from the filter's name. The name is trimmed, lowercased and passed through
 * the inherited replace, then split by a StandardTokenizer. Each token becomes a regular
 * expression ".*token.*" on one field, and every such expression must match. That group is added
 * as a SHOULD clause of the returned query. A null name returns null, while a name with no usable
 * token returns a query with no clauses.
 */
package tv.tzf.anthology.common.lucene.query;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RegexpQuery;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryContentNameRus extends AbstractLuceneQuery {
	/**
	 * Field name, lowercased once when the class loads, so every query targets the same field
	 * name.
	 */
	private static final String TAG_TYPE_NAME_RUS = "\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0420\u0423\u0421".toLowerCase();

	public LuceneQueryContentNameRus(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		String search_name = filter.getName();
		BooleanQuery booleanQuery = null;
		if (search_name != null) {
			booleanQuery = new BooleanQuery();
			search_name = search_name.trim().toLowerCase();
			search_name = replace(search_name);
			StandardTokenizer tokenizer = new StandardTokenizer(Version.LUCENE_40, new StringReader(search_name));
			try {
				BooleanQuery rxpQuery = new BooleanQuery();
				while (((TokenStream) tokenizer).incrementToken()) {
					CharTermAttribute charTermAttr = tokenizer.getAttribute(CharTermAttribute.class);
					String term = charTermAttr.toString();
					// Tokens shorter than three characters are skipped; for "up 2 rocky" only
					// "rocky" becomes a clause.
					if (term.length() < 3) {
						continue;
					}
					Term regex = new Term(TAG_TYPE_NAME_RUS, ".*"+term.trim()+".*");
					Query query = new RegexpQuery(regex);
					rxpQuery.add(query, BooleanClause.Occur.MUST);
				}
				// The group is attached only when it has clauses, so input made only of short
				// tokens leaves booleanQuery empty.
				if (rxpQuery.clauses().size() != 0) {
					booleanQuery.add(new BooleanClause(rxpQuery, BooleanClause.Occur.SHOULD));
				}
			} catch (IOException e) {

			}
		}
		return booleanQuery;
	}
}
