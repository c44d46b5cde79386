/*
 * Requires an exact info hash. The hash becomes a single-term PhraseQuery on the field named by
 * the INFOHASH property type. That phrase is the returned query's only, required clause. A null
 * hash returns null.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;

public class LuceneQueryInfoHash extends AbstractLuceneQuery {

	public LuceneQueryInfoHash(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
		String infoHash = contentFilter.getInfoHash();
		BooleanQuery booleanQuery = null;
		if (infoHash != null) {
			booleanQuery = new BooleanQuery();
			PhraseQuery pharseQuery = new PhraseQuery();
			// Field name and hash are both lowercased, so "ABC" and "abc" in the filter produce
			// the same term.
			pharseQuery.add(new Term(ItemPropertyTypeEnum.INFOHASH.getTypeName().toLowerCase(), infoHash.toLowerCase()));
			booleanQuery.add(pharseQuery, BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}
}
