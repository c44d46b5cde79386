/*
 * Builds a mandatory term clause requiring a subscription's auto-download flag to equal the
 * filter's value. It returns null for filters that are not SubscriptionFilter and when the flag is
 * unset.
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

public class SubscriptionQueryAutoDownloading extends AbstractLuceneQuery {

    public SubscriptionQueryAutoDownloading(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        if (!(contentFilter instanceof SubscriptionFilter)) {
            return null;
        }

        SubscriptionFilter filter = (SubscriptionFilter) contentFilter;
        // A null flag adds no constraint, while false produces a clause that matches the term
        // false.
        if (filter.isAutoDownload() == null) {
            return null;
        }

        BooleanQuery booleanQuery = new BooleanQuery();
        Boolean autoDownload = filter.isAutoDownload();
        // The field name is the enum's type name lowercased, and the value is Boolean.toString, so
        // true becomes the term true. TermQuery bypasses the analyzer, so the index must hold
        // exactly that lowercase text.
        booleanQuery.add(new TermQuery(new Term(ItemPropertyTypeEnum.SUBSCRIPTION_AUTODOWNLOADING.getTypeName().toLowerCase(), autoDownload.toString())),
                BooleanClause.Occur.MUST);

        return booleanQuery;
    }

}
