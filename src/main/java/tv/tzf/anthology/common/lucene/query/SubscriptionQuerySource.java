/*
 * Adds up to two mandatory term clauses for a subscription filter: one on the anticipated-hits
 * field and one on the new-hits field. Each clause is added only when its filter value is
 * non-null. Null is returned for non-subscription filters or when both values are null, so any
 * non-null result holds at least one clause.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;

import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.subscriptions.SubscriptionFilter;

public class SubscriptionQuerySource extends AbstractLuceneQuery {


    public SubscriptionQuerySource(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        if (!(contentFilter instanceof SubscriptionFilter)) {
            return null;
        }

        SubscriptionFilter filter = (SubscriptionFilter) contentFilter;
        if (filter.getAnticipatedHits() == null && filter.isNewHits() == null) {
            return null;
        }

        BooleanQuery query = new BooleanQuery();

        if (filter.getAnticipatedHits() != null) {
            // Field names are the CategoryTypeEnum constant names lowercased, so ANTICIPATED_HITS
            // targets anticipated_hits. String.valueOf renders the value as text for an exact,
            // unanalyzed term match.
            query.add(new TermQuery(new Term(CategoryTypeEnum.ANTICIPATED_HITS.name().toLowerCase(), String.valueOf(filter.getAnticipatedHits()))),
                    BooleanClause.Occur.MUST);
        }

        // Both clauses are MUST, so when both values are set a document has to carry both terms.
        if (filter.isNewHits() != null) {
            query.add(new TermQuery(new Term(CategoryTypeEnum.NEW_HITS.name().toLowerCase(), String.valueOf(filter.isNewHits()))),
                    BooleanClause.Occur.MUST);
        }

        return query;
    }
}
