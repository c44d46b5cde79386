/*
 * Connects the inherited client memory storage to a Lucene indexer for full indexing and removal.
 * It also adds subscriptions to the in-memory anthology through a command pack that the sync
 * manager then processes.
 */
package tv.tz.client.modelstorage;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.SubscriptionCatalogController;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.lucene.ClientLuceneIndexer;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.data.Item;

@Named
@Singleton
public class ClientMemoryStorage extends AbstractClientMemoryStorage{
	@Override
	protected void indexAllContent() {
		indexer.indexAllContent();
	}

	@Override
	protected void initIndexer() throws IOException {
		indexer.init();
	}

	@Override
	public void removAnthologyFromIndex(Long id){
		indexer.deleteFromIndex(id);
		// prepare runs after every single deletion, not once per batch.
		indexer.prepare();
	}


	public void addSubscription(MiniAnthologyModel miniAnthologyModel) {


		Item subscription = miniAnthologyModel.getSubscription();
		if(subscription == null){
			// Without a subscription item, nothing is added, processed or notified.
			return;
		}
		AnthologyCommandPack commandPack = new AnthologyCommandPack(1L);
		addMiniAnthologyModel(miniAnthologyModel, commandPack,true);

		if(anthologyModel.getItems().getById(subscription.getId()) != null){

		}
		// The pack is processed only after addMiniAnthologyModel has filled it, and before the
		// notificator is updated.
		anthologySyncManager.processCommandPack(commandPack);
		subscriptionCatalogController.updateSubscriptionNumericNotificator();
	}



	@Inject
	protected SubscriptionCatalogController subscriptionCatalogController;

	@Inject
	private ClientLuceneIndexer indexer;

}
