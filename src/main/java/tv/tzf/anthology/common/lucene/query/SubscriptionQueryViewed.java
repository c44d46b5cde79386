/*
 * Turns a subscription filter's viewed flag into a Lucene BooleanQuery with one required term
 * clause. It returns null when the filter is not a SubscriptionFilter or has no viewed value.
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

public class SubscriptionQueryViewed extends AbstractLuceneQuery {

	public SubscriptionQueryViewed(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
		if (!(contentFilter instanceof SubscriptionFilter)) {
			return null;
		}
		SubscriptionFilter filter = (SubscriptionFilter) contentFilter;
		if (filter.getViewed() == null) {
			return null;
		}
		BooleanQuery booleanQuery = new BooleanQuery();
		// TermQuery matches the term exactly and does not run the analyzer. So the lowercased
		// field name and the toString form of the viewed value must match what was indexed.
		booleanQuery.add(new TermQuery(new Term(ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getTypeName().toLowerCase(),
				filter.getViewed().toString())),
				BooleanClause.Occur.MUST);
		return booleanQuery;
	}

}
