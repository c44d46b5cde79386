/*
 * Extends the shared subscription Lucene query chain with one client-side step that limits results
 * to the filter's user.
 */
package tv.tz.client.persistance.subscriptions;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tzf.anthology.common.lucene.query.AbstractLuceneQuery;
import tv.tzf.anthology.common.lucene.query.SubscriptionQueryChain;

public class ClientSubscriptionQueryChain extends SubscriptionQueryChain {

	public ClientSubscriptionQueryChain(ContentFilter filter) {
		super(filter);
	}
	
	@Override
	protected void createChain() {
		super.createChain();
		
		// Registered after the steps added by super.createChain(); analyzer is the field inherited
		// from the base chain.
		AbstractLuceneQuery subscriptionQueryUserId = new ClientSubscriptionQueryUserId(analyzer);
		addNextQuery(subscriptionQueryUserId);

	}
}
