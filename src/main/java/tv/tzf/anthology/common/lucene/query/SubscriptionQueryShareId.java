/*
 * Restricts subscription searches to one share id through a mandatory numeric range on share_id
 * whose two bounds are both that id. Non-subscription filters and a null share id give null.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.subscriptions.SubscriptionFilter;

/**
 * This lucene query creates query by share id.
 */
public class SubscriptionQueryShareId extends AbstractLuceneQuery {

    public SubscriptionQueryShareId(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        if (!(contentFilter instanceof SubscriptionFilter)) {
            return null;
        }

        SubscriptionFilter filter = (SubscriptionFilter) contentFilter;
        if (filter.getShareId() == null) {
            return null;
        }

        // The local named anthologyId holds the share id. For share id 15 the range runs from 15
        // to 15.
        Long anthologyId = filter.getShareId();
        BooleanQuery booleanQuery = new BooleanQuery();

        booleanQuery.add(
                createLongRangeQuery("share_id",
                anthologyId, anthologyId),
                BooleanClause.Occur.MUST
        );

        return booleanQuery;
    }
}
