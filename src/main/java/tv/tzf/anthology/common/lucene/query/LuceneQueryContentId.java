/*
 * Requires the document's id field to equal the filter's content id, parsed by a QueryParser with
 * the inherited analyzer, and returns null when no id is set.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;

/**
 * Поиск по ИД контента.
 *
 */
public class LuceneQueryContentId extends AbstractLuceneQuery {

	public LuceneQueryContentId(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		Long contentId = filter.getContentId();
		BooleanQuery booleanQuery = null;
		if (contentId != null) {
			booleanQuery = new BooleanQuery();
			// QueryParser для поиска по полю и значению
			QueryParser contenIdParser = new QueryParser(Version.LUCENE_40, "id", analyzer);
			contenIdParser.setLowercaseExpandedTerms(true);
			booleanQuery.add(contenIdParser.parse(contentId.toString()), BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}

}
