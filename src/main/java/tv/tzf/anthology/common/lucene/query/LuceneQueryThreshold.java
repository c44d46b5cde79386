/*
 * Builds a query with one numeric range clause on the threshold field, from zero up to the
 * filter's threshold; unlike most sibling builders it never returns null.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryThreshold extends AbstractLuceneQuery {

    public LuceneQueryThreshold(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
        // A threshold of 5 becomes the range 0 to 5 after widening to long.
        int threshold = filter.getThreshold();
        BooleanQuery booleanQuery;
        booleanQuery = new BooleanQuery();
        // Because this SHOULD clause is the query's only clause, Lucene still requires it to
        // match.
        booleanQuery.add(
                createLongRangeQuery(
                        "threshold", 0L, (long)threshold),
                BooleanClause.Occur.SHOULD
        );
        return booleanQuery;
    }
}
