/*
 * Matches the English title by tokenizing the filter's nameEng and requiring each token of three
 * or more characters to occur as a substring in the English-name field, using regular-expression
 * queries. All such tokens are MUST clauses of one inner query, which is added as a single SHOULD
 * clause. Returns null when nameEng is absent, and an empty query when no token is long enough.
 */
package tv.tzf.anthology.common.lucene.query;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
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

/**
 * Извлекает ключ для поиска на англоязычном названии фильма
 *
 */
public class LuceneQueryContentNameEng extends AbstractLuceneQuery {

	public LuceneQueryContentNameEng(Analyzer analyzer) {
		super(analyzer);
	}

	/**
	 * Field name for the English title, lowercased once when the class loads.
	 */
	private static final String TAG_TYPE_NAME_ENG = "Название АНГ".toLowerCase();

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		String contentNameEng = filter.getNameEng();

		BooleanQuery booleanQuery = null;
		if (contentNameEng != null) {
			booleanQuery = new BooleanQuery();
			BooleanQuery regxQuery;

			// The text is lowercased before tokenizing because RegexpQuery does not analyse its
			// term, so the patterns must already be lowercase.
			contentNameEng = contentNameEng.trim().toLowerCase();
			StandardTokenizer tokenizer = new StandardTokenizer(Version.LUCENE_40, new StringReader(contentNameEng));
			try {
				Query query;
				regxQuery = new BooleanQuery();
				// Each incrementToken call exposes the next token through the CharTermAttribute.
				while (tokenizer.incrementToken()) {
					CharTermAttribute attr = tokenizer.getAttribute(CharTermAttribute.class);
					String term = attr.toString();
					// фильтруем слова короче трех букв (тип английские предлоги)
					if (term.length() < 3) {
						// Short tokens are dropped: "up in the air" keeps "the" and "air".
						continue;
					}

					// The pattern .*term.* matches any indexed term that contains the token, so
					// "air" matches "airport".
					query = new RegexpQuery(new Term(LuceneQueryContentNameEng.TAG_TYPE_NAME_ENG, ".*" + term.trim() + ".*"));

					regxQuery.add(query, BooleanClause.Occur.MUST);
				}
				// Only a non-empty inner query is added, and as the only clause its SHOULD still
				// makes it required for a match.
				if (regxQuery.clauses().size() != 0){
                                  booleanQuery.add(new BooleanClause(regxQuery, BooleanClause.Occur.SHOULD));
                                }

			} catch (IOException e) {

			}
		}
		return booleanQuery;
	}
}
