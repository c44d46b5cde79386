package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.subscriptions.SubscriptionFilter;
import tv.tz.client.persistance.subscriptions.ClientSubscriptionQueryChain;
import tv.tzf.anthology.IAnthologySyncManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.lucene.SubscriptionLuceneIndexer;
import tv.tzf.anthology.common.subscriptions.SubscriptionBuilder;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;

/**
 * Job 11: subscriptions are indexed per user, searched and their not-viewed ones counted per
 * content type, as SubscriptionCatalogController does.
 */
class SubscriptionIndexTest {

	@Test
	void indexesSearchesAndCountsSubscriptionsOfAUser() throws Exception {
		AnnotationConfigApplicationContext ctx = AnthologyTestContext.start("h5subscriptions", List.of());
		try {
			IAnthologySyncManager sync = ctx.getBean(IAnthologySyncManager.class);
			SubscriptionLuceneIndexer indexer = ctx.getBean(SubscriptionLuceneIndexer.class);
			SubscriptionBuilder builder = ctx.getBean(SubscriptionBuilder.class);

			AnthologyCommandPack pack = new AnthologyCommandPack(1L);
			Item movie = subscribe(pack, builder, 7L, ContentTypeEnum.MOVIES, "Alien");
			Item serial = subscribe(pack, builder, 7L, ContentTypeEnum.SERIALS, "Lost");
			Item other = subscribe(pack, builder, 8L, ContentTypeEnum.MOVIES, "Heat");
			sync.processCommandPack(pack);

			assertEquals(List.of(movie.getId(), serial.getId()), sorted(indexer.search(
					new ClientSubscriptionQueryChain(forUser(7L)), new HashMap<>())));
			assertEquals(List.of(other.getId()), indexer.searchSubscriptions(new ClientSubscriptionQueryChain(forUser(8L))));

			// a new hit marks the serial subscription as not viewed; the index is refreshed for it
			AnthologyCommandPack hit = new AnthologyCommandPack(1L);
			ItemProperty viewed = serial.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getId());
			viewed.setValue("false");
			hit.updateItemProperty(viewed);
			sync.processCommandPack(hit);
			indexer.reindexSubscriptions(List.of(serial.getId()));

			SubscriptionFilter notViewed = forUser(7L);
			notViewed.setViewed(false);
			Map<Integer, Long> byContentType = indexer.getContentCategoryFacets(new ClientSubscriptionQueryChain(notViewed));
			assertEquals(1L, notViewed.getAllCount());
			assertEquals(Map.of(ContentTypeEnum.SERIALS.ordinal(), 1L), byContentType);
		} finally {
			AnthologyTestContext.stop(ctx);
		}
	}

	private static SubscriptionFilter forUser(Long userId) {
		SubscriptionFilter filter = new SubscriptionFilter();
		filter.setUserId(userId);
		return filter;
	}

	private static List<Long> sorted(List<Long> ids) {
		List<Long> list = new ArrayList<>(ids);
		list.sort(null);
		return list;
	}

	/** A subscription of the user to a new anthology, built the way SubscriptionBuilder builds one. */
	private static Item subscribe(AnthologyCommandPack pack, SubscriptionBuilder builder, Long userId,
			ContentTypeEnum type, String name) {
		Item anthology = new Item(ItemTypeEnum.ANTHOLOGY.getType());
		anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.NAME.getId(), name));
		anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.CONTENT_TYPE.getId(),
				String.valueOf(type.ordinal())));
		DtoAnthologyRawData raw = new DtoAnthologyRawData(userId);
		raw.setFields(new ArrayList<>());
		Item subscription = builder.createSubscriptionItem(raw, userId);
		pack.addItem(anthology);
		pack.addItem(subscription);
		pack.addRelationship(new Relationship(RelationshipTypeEnum.SUBSCRIPTION_TO_ANTHOLOGY.getId(), subscription, anthology));
		return subscription;
	}
}
