/*
 * Extends the base sync manager so that each command pack handed to executeCommandsExt is also
 * applied to two Lucene indexes, the client index before the subscription index.
 */
package tv.tz.client.anthology;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.lucene.ClientLuceneIndexer;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.lucene.SubscriptionLuceneIndexer;

@Named
@Singleton
public class ClientAnthologySyncManager extends AbstractClientAnthologySyncManager {

    @Inject
    private SubscriptionLuceneIndexer subscriptionLuceneIndexer;
    @Inject
    private ClientLuceneIndexer luceneIndexer;

    @Override
    protected void executeCommandsExt(AnthologyCommandPack commandPack) {
        // Both indexers receive the same pack object.
        luceneIndexer.updateIndex(commandPack);
        subscriptionLuceneIndexer.updateIndex(commandPack);
    }
}
