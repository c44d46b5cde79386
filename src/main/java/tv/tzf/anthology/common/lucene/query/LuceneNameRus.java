/*
 * Turns the filter's name into an exact-match term query on sort_field after normalising and
 * escaping it, and returns null when the filter carries no name.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.util.Utils;

public class LuceneNameRus  extends AbstractLuceneQuery {

	public LuceneNameRus(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
			 String nameValue = filter.getName();
			BooleanQuery booleanQuery = null;
	        if( nameValue != null )
	        {
		            booleanQuery = new BooleanQuery();
		            // Lowercasing and folding ё into е makes "Ёлка" and "елка" produce the same
		            // term, "елка".
		            nameValue = nameValue.toLowerCase().replace("ё", "е");
		            nameValue = Utils.escape(nameValue);
		            // A TermQuery skips the analyzer, so the term must equal the indexed token
		            // exactly, and this trimmed value is what gets compared.
		            Query query = new TermQuery(new Term("sort_field".toLowerCase(), nameValue.trim()));
		            booleanQuery.add(query,BooleanClause.Occur.MUST);
	        }
	        return booleanQuery;
    }
}
