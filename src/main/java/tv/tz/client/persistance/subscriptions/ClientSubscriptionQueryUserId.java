/*
 * Builds the Lucene clause that restricts subscription searches to one user: a match must have
 * either the user's id or -1 in subscription_user. It gives null, meaning no clause, when the
 * filter is not a subscription filter or has no user id.
 */
package tv.tz.client.persistance.subscriptions;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.subscriptions.SubscriptionFilter;
import tv.tzf.anthology.common.lucene.query.AbstractLuceneQuery;

public class ClientSubscriptionQueryUserId extends AbstractLuceneQuery {

    public ClientSubscriptionQueryUserId(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {

        // Null is returned here instead of a query that matches nothing.
        if (!(contentFilter instanceof SubscriptionFilter))
            return null;

        SubscriptionFilter filter = (SubscriptionFilter) contentFilter;

        if (filter.getUserId() == null)
            return null;
        Long userId = filter.getUserId();

        // (subscription_user.val:<userId> OR subscription_user.val:-1)
        BooleanQuery nestedQuery = new BooleanQuery();
        // Each range has equal bounds, so it matches one value; with SHOULD on both, a user id of
        // 42 matches documents holding 42 or -1.
        nestedQuery.add(createShouldLongRangeQuery("subscription_user", userId.longValue(), userId.longValue()), BooleanClause.Occur.SHOULD);
        nestedQuery.add(createShouldLongRangeQuery("subscription_user", -1L, -1L), BooleanClause.Occur.SHOULD);

        BooleanQuery booleanQuery = new BooleanQuery();
        // MUST makes the OR group required when this query is combined with others.
        booleanQuery.add(nestedQuery, BooleanClause.Occur.MUST);
        return booleanQuery;
    }
}
