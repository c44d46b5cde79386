/*
 * Registers, in a fixed order, the query builders used for subscription searches. Eight
 * subscription builders come first, then eight general content builders. Each builder is
 * constructed with the analyzer inherited from AbstractQueryChain and handed to addNextQuery. The
 * class is abstract, so it is only used through a concrete subclass.
 */
package tv.tzf.anthology.common.lucene.query;

import tv.tz.catalog.content.model.ContentFilter;

public abstract class SubscriptionQueryChain extends AbstractQueryChain {

    public SubscriptionQueryChain(ContentFilter filter) {
        super(filter);
    }

    @Override
    protected void createChain() {
        AbstractLuceneQuery subscriptionQueryFilter = new SubscriptionQueryFilter(analyzer);
        AbstractLuceneQuery subscriptionQueryShareId = new SubscriptionQueryShareId(analyzer);
        AbstractLuceneQuery subscriptionQueryAnthologyId = new SubscriptionQueryAnthologyId(analyzer);
        AbstractLuceneQuery subscriptionQueryAutoDownloading = new SubscriptionQueryAutoDownloading(analyzer);
        AbstractLuceneQuery subscriptionQueryViewed = new SubscriptionQueryViewed(analyzer);
        AbstractLuceneQuery subscriptionQueryFilterVideo3D = new SubscriptionQueryVideo3D(analyzer);
        AbstractLuceneQuery subscriptionQuerySource = new SubscriptionQuerySource(analyzer);
        AbstractLuceneQuery subscriptionQueryDeleted = new SubscriptionQueryDeleted(analyzer);
        // Builders are registered in this order rather than the order they were created in, so
        // share id comes before anthology id and the filter mask.
        addNextQuery(subscriptionQueryShareId);
        addNextQuery(subscriptionQueryAnthologyId);
        addNextQuery(subscriptionQueryFilter);
        addNextQuery(subscriptionQueryAutoDownloading);
        addNextQuery(subscriptionQueryViewed);
        addNextQuery(subscriptionQueryFilterVideo3D);
        addNextQuery(subscriptionQuerySource);
        addNextQuery(subscriptionQueryDeleted);

        // The variables luceneQueryAdmin and luceneFilterMapQuery hold a LuceneQueryAllowSatuses
        // and a LuceneSearchQuery respectively.
        AbstractLuceneQuery luceneQueryContentType = new LuceneQueryContentType(analyzer);
        AbstractLuceneQuery luceneQuerySearchString = new LuceneQuerySearchString(analyzer);
        AbstractLuceneQuery luceneQueryAdmin = new LuceneQueryAllowSatuses(analyzer);
        AbstractLuceneQuery luceneQueryContentAuthor = new LuceneQueryContentAuthor(analyzer);
        AbstractLuceneQuery luceneFilterMapQuery = new LuceneSearchQuery(analyzer);
        AbstractLuceneQuery preferedQualityLuceneQuery = new PreferedQualityLuceneQuery(analyzer);
        // Of the shown builders registered here, this threshold builder is the only one that
        // returns a non-null query for every filter.
        AbstractLuceneQuery luceneQueryThreshold = new LuceneQueryThreshold(analyzer);
        // Declared by its concrete type rather than AbstractLuceneQuery, but registered the same
        // way as the others.
        LuceneQueryCategoryType luceneQueryCategoryType = new LuceneQueryCategoryType(analyzer);

        addNextQuery(luceneQueryContentType);
        addNextQuery(luceneQuerySearchString);
        addNextQuery(luceneQueryAdmin);
        addNextQuery(luceneQueryContentAuthor);
        addNextQuery(luceneFilterMapQuery);
        addNextQuery(preferedQualityLuceneQuery);
        addNextQuery(luceneQueryThreshold);
        addNextQuery(luceneQueryCategoryType);
    }

}
