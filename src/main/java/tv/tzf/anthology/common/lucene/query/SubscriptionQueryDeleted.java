/*
 * Adds a mandatory term clause on subscription_deleted that matches the filter's deleted flag. It
 * returns null for filters that are not SubscriptionFilter or when the flag is null.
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

public class SubscriptionQueryDeleted extends AbstractLuceneQuery {

    public SubscriptionQueryDeleted(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        if (!(contentFilter instanceof SubscriptionFilter)) {
            return null;
        }

        SubscriptionFilter filter = (SubscriptionFilter) contentFilter;
        if (filter.isDeleted() == null) {
            return null;
        }

        BooleanQuery query = new BooleanQuery();

        // String.valueOf renders the flag as true or false, matched verbatim as a term without
        // analysis. isDeleted is called a second time here, after the null check above.
        query.add(new TermQuery(new Term("subscription_deleted",
                String.valueOf(filter.isDeleted()))), BooleanClause.Occur.MUST);

        return query;
    }
}
