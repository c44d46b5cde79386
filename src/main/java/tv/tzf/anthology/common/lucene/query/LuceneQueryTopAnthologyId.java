/*
 * Turns the filter's top anthology id into a mandatory clause on the id field by parsing its
 * decimal text with a classic query parser and the inherited analyzer; a null id gives null.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryTopAnthologyId extends AbstractLuceneQuery {

    public LuceneQueryTopAnthologyId(Analyzer analyzer) {
        super(analyzer);
    }


    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        Long topAnthologyId = contentFilter.getTopAnthologyId();
        BooleanQuery booleanQuery = null;
        if (topAnthologyId != null) {
            booleanQuery = new BooleanQuery();
            // A new parser is built on each call with id as the default field, so the bare number
            // parses as a query on id. The analyzer passed to the constructor decides how that
            // text is tokenized.
            QueryParser contenIdParser = new QueryParser(Version.LUCENE_40, "id", analyzer);
            // Lowercasing only touches expanded terms such as wildcards and prefixes, which a
            // plain digit string does not produce.
            contenIdParser.setLowercaseExpandedTerms(true);
            booleanQuery.add(contenIdParser.parse(topAnthologyId.toString()), BooleanClause.Occur.MUST);
        }
        return booleanQuery;
    }
}
