/*
 * Requires a subscription's 3D flag to equal the filter's value through one mandatory term clause.
 * It returns null for non-subscription filters or when the flag is null.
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
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;

public class SubscriptionQueryVideo3D extends AbstractLuceneQuery {

    public SubscriptionQueryVideo3D(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        if (!(contentFilter instanceof SubscriptionFilter)) {
            return null;
        }

        SubscriptionFilter filter = (SubscriptionFilter) contentFilter;
        // A null flag leaves 3D unconstrained, while false is a real constraint that matches only
        // the false term.
        if (filter.isVideo3d() == null) {
            return null;
        }

        BooleanQuery booleanQuery = new BooleanQuery();
        // The field is the VIDEO_3D type name lowercased, and the value is the flag as text,
        // matched exactly without analysis. As with the auto-downloading builder, the field name
        // depends on ItemPropertyTypeEnum's type name rather than a literal.
        booleanQuery.add(new TermQuery(new Term(ItemPropertyTypeEnum.VIDEO_3D.getTypeName().toLowerCase(), String.valueOf(filter.isVideo3d()))),
                BooleanClause.Occur.MUST);

        return booleanQuery;
    }
}
