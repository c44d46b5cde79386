/*
 * Adds a mandatory exact-term match on the id field. Any filter that is not a SubscriptionFilter,
 * or one without an anthology id, yields null and contributes nothing.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.subscriptions.SubscriptionFilter;

/**
 * This subscription lucene query creates query for anthology id. For other filter types returns null.
 */
public class SubscriptionQueryAnthologyId extends AbstractLuceneQuery {

    public SubscriptionQueryAnthologyId(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        if (!(contentFilter instanceof SubscriptionFilter)) {
            return null;
        }

        SubscriptionFilter filter = (SubscriptionFilter) contentFilter;
        // This null check guards the toString call on the id further down.
        if (filter.getAnthologyId() == null) {
            return null;
        }

        Long anthologyId = filter.getAnthologyId();
        BooleanQuery booleanQuery = new BooleanQuery();

        // The id is matched as its decimal string through a plain TermQuery, so no analyzer runs
        // and id 42 matches only the indexed term 42. LuceneQueryTopAnthologyId, by contrast,
        // parses the same field through the analyzer.
        booleanQuery.add(new TermQuery(new Term("id", anthologyId.toString())),
                BooleanClause.Occur.MUST);

        return booleanQuery;
    }
}
