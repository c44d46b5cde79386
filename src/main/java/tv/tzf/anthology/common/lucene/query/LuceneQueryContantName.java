/*
 * Matches content by Russian name, English name or both. Each name that is present adds a wildcard
 * clause to one inner query, and that inner query is then added as a single required clause.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;

public class LuceneQueryContantName extends AbstractLuceneQuery {

	public LuceneQueryContantName(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {

		String contentNameRus = contentFilter.getName();
		String contentNameEng = contentFilter.getNameEng();
		BooleanQuery booleanQuery = null;
		BooleanQuery orQuery = new BooleanQuery();
		// The name field is the NAME property type's name in lowercase, and getnEngName derives
		// the English field from it.
		String name= ItemPropertyTypeEnum.NAME.getType().getName().toLowerCase();
		if (contentNameRus != null) {
			createWildCardNestedQuery(name, contentNameRus, orQuery);
		}

		if (contentNameEng != null) {
			createWildCardNestedQuery(getnEngName(name), contentNameEng, orQuery);
		}

		// When neither name is given or no clause was added, the method returns null instead of an
		// empty query.
		if (!orQuery.clauses().isEmpty()) {
			booleanQuery = new BooleanQuery();
			booleanQuery.add(orQuery, BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}

}
