/*
 * Decodes the subscription's filter string through SubscriptionHelper into a multimap from
 * constraint id to item ids, then builds an AND of ORs. Each constraint id names a numeric field
 * filter_<id>, and a document must match at least one listed item id in every such field.
 * Non-subscription filters, a null or empty filter string, or a string that decodes to nothing
 * give null.
 */
package tv.tzf.anthology.common.lucene.query;

import java.util.Collection;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.subscriptions.SubscriptionFilter;
import tv.tz.catalog.content.model.subscriptions.SubscriptionHelper;

/**
 * This lucene query creates sub query for filters field mask.
 */
public class SubscriptionQueryFilter extends AbstractLuceneQuery {

    public SubscriptionQueryFilter(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        if (!(contentFilter instanceof SubscriptionFilter)) {
            return null;
        }

        SubscriptionFilter filter = (SubscriptionFilter) contentFilter;
        if (filter.getFilter() == null || filter.getFilter().isEmpty()) {
            return null;
        }

        MultiValueHashMap<Long, Long> luceneQueryFilter = SubscriptionHelper.parseSubscriptionFilter(filter.getFilter());
        if (luceneQueryFilter.isEmpty()) {
            return null;
        } else {
            BooleanQuery booleanQuery = new BooleanQuery();
            for (Long relConstrainId : luceneQueryFilter.keySet()) {
                Collection<Long> values = luceneQueryFilter.values(relConstrainId);
                // Keys with no values are skipped, so no empty group is added as a mandatory
                // clause. If every key is skipped, the result is an empty boolean query rather
                // than null.
                if (values.isEmpty()) {
                    continue;
                }

                BooleanQuery groupBooleanQuery = new BooleanQuery();
                // Each item id becomes a range from itself to itself, ORed within its group. For
                // example {7: [1, 3], 9: [2]} yields (filter_7 is 1 or 3) and filter_9 is 2, with
                // the field name joined from the prefix and the key.
                for (Long itemId : values) {
                    groupBooleanQuery.add(
                            createShouldLongRangeQuery(new StringBuilder().append("filter_")
                                    .append(relConstrainId).toString(), itemId, itemId),
                            BooleanClause.Occur.SHOULD
                    );
                }

                booleanQuery.add(groupBooleanQuery,
                        BooleanClause.Occur.MUST
                );
            }
            return booleanQuery;
        }
    }

}
