/*
 * Drives the anthology storage through the Spring context that AnthologyTestContext starts, in two
 * scenarios. The first builds subscriptions for two users in one command pack and queries the
 * subscription index by user. It then turns one subscription to not viewed, reindexes it and
 * checks the per-content-type counts. The second wires a hand-built Controller to context beans by
 * reflection, feeds a GET_SUBSCRIPTION message through ClientMessageProcessor and waits for the
 * StartDownloadEvent that auto-download must raise. The reflective field, get and set helpers
 * serve both tests, and each test stops its own context in finally.
 */
package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static tv.tz.client.anthology.AnthologyTestContext.item;
import static tv.tz.client.anthology.AnthologyTestContext.property;
import static tv.tz.client.anthology.AnthologyTestContext.relationship;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.client.ClientMessageFactory;
import tv.tz.catalog.client.ClientMessageProcessor;
import tv.tz.catalog.client.ClientSession;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoGetSubscriptions;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.subscriptions.SubscriptionFilter;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.Controller;
import tv.tz.client.SubscriptionCatalogController;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.StartDownloadEvent;
import tv.tz.client.images.ClientDataDownloadWorker;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.modelstorage.helper.NotificationPropertyHelper;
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
import tv.tzf.anthology.dto.DtoItemWithRelations;
import tv.tzf.anthology.dto.client.DtoExternalData;

/**
 * Job 11: subscriptions are indexed per user, searched and their not-viewed ones counted per
 * content type, as SubscriptionCatalogController does.
 */
class SubscriptionIndexTest {

	@Test
	void indexesSearchesAndCountsSubscriptionsOfAUser() throws Exception {
		// No ids are passed to start here. The context is stopped in finally even when an
		// assertion fails, so the next test can start its own.
		AnnotationConfigApplicationContext ctx = AnthologyTestContext.start("subscriptions", List.of());
		try {
			IAnthologySyncManager sync = ctx.getBean(IAnthologySyncManager.class);
			SubscriptionLuceneIndexer indexer = ctx.getBean(SubscriptionLuceneIndexer.class);
			SubscriptionBuilder builder = ctx.getBean(SubscriptionBuilder.class);

			// All items and relationships go into one pack, which is processed once. User 8's
			// subscription is there so the per-user filter has something to leave out.
			AnthologyCommandPack pack = new AnthologyCommandPack(1L);
			Item movie = subscribe(pack, builder, 7L, ContentTypeEnum.MOVIES, "Alien");
			Item serial = subscribe(pack, builder, 7L, ContentTypeEnum.SERIALS, "Lost");
			Item other = subscribe(pack, builder, 8L, ContentTypeEnum.MOVIES, "Heat");
			// Processing the pack stores the items, and the searches right after show that it also
			// indexes the new subscriptions.
			sync.processCommandPack(pack);

			// The index's order is not asserted, so the hits are sorted first. The expected list
			// assumes the movie's id is below the serial's, as the movie went into the pack first.
			assertEquals(List.of(movie.getId(), serial.getId()), sorted(indexer.search(
					new ClientSubscriptionQueryChain(forUser(7L)), new HashMap<>())));
			// searchSubscriptions returns user 8's single hit, so no sorting is needed.
			assertEquals(List.of(other.getId()), indexer.searchSubscriptions(new ClientSubscriptionQueryChain(forUser(8L))));

			// a new hit marks the serial subscription as not viewed; the index is refreshed for it
			AnthologyCommandPack hit = new AnthologyCommandPack(1L);
			// The test relies on the builder having put a SUBSCRIPTION_VIEWED property on the
			// subscription. That same instance is changed and sent back as an update.
			ItemProperty viewed = serial.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getId());
			viewed.setValue("false");
			hit.updateItemProperty(viewed);
			sync.processCommandPack(hit);
			// The facet query below reads the index, so the serial's entry is rebuilt from the
			// stored value before counting.
			indexer.reindexSubscriptions(List.of(serial.getId()));

			SubscriptionFilter notViewed = forUser(7L);
			notViewed.setViewed(false);
			// Besides returning a map from content type ordinal to hits, the call stores the total
			// on the filter, which is read back just below.
			Map<Integer, Long> byContentType = indexer.getContentCategoryFacets(new ClientSubscriptionQueryChain(notViewed));
			// Only the serial counts. User 8's subscription falls outside the filter, and the
			// movie's, as the builder made it, does not match viewed=false. That gives a total of
			// 1 and a map of SERIALS ordinal to 1.
			assertEquals(1L, notViewed.getAllCount());
			assertEquals(Map.of(ContentTypeEnum.SERIALS.ordinal(), 1L), byContentType);
		} finally {
			AnthologyTestContext.stop(ctx);
		}
	}

	/**
	 * Job 18: GET_SUBSCRIPTION brings a new share of a subscription with auto-download on. The
	 * torrent fetch it starts may end (on loopback) before the handler has stored the share; the
	 * download must still start for the share's anthology.
	 */
	@Test
	@SuppressWarnings("unchecked")
	void aNewShareOfAnAutoDownloadSubscriptionStartsItsDownload() throws Exception {
		// Besides the catalog, this context holds the models, the download worker, the
		// subscription controller and the memory storage that the GET_SUBSCRIPTION path reaches.
		AnnotationConfigApplicationContext ctx = AnthologyTestContext.start("autodownload", List.of(), Model.class,
				CatalogModel.class, ClientDataDownloadWorker.class, SubscriptionCatalogController.class, ClientMemoryStorage.class);
		try {
			// Controller is built by hand, not taken from the context, and every field it uses on
			// this path is set by reflection below.
			Controller controller = new Controller();
			SubscriptionCatalogController subscriptions = ctx.getBean(SubscriptionCatalogController.class);
			EventDispatcher dispatcher = ctx.getBean(EventDispatcher.class);
			BlockingQueue<StartDownloadEvent> started = new LinkedBlockingQueue<>();
			// The event may be raised from the fetch thread, so it goes into a blocking queue that
			// the test polls with a timeout.
			dispatcher.addListener(StartDownloadEvent.class, e -> started.add((StartDownloadEvent) e));
			// notification windows off: there is no main view here
			ClientPropertiesStorage properties = new ClientPropertiesStorage();
			NotificationSettings quiet = NotificationSettings.getDefaultValue();
			// The settings are written straight into the storage's private map as the NOTIFICATION
			// entry, in the format NotificationPropertyHelper builds.
			quiet.setServiceWorks(false);
			((Map<String, String>) get(properties, "propertiesMap")).put(ClientPropertyEnum.NOTIFICATION.name(),
					NotificationPropertyHelper.buildPropertyValue(quiet));
			// Each bean is looked up by the declared type of Controller's field of the same name,
			// so a renamed field fails here with NoSuchFieldException. The fields set after the
			// loop, including the subscription controller's link back to this controller, complete
			// the wiring before any message is processed.
			for (String name : new String[] { "anthologyFactory", "anthologyModel", "clientMemoryStorage", "model" }) {
				set(controller, name, ctx.getBean(Controller.class.getDeclaredField(name).getType()));
			}
			set(controller, "subscriptionCatalogController", subscriptions);
			set(controller, "eventDispatcher", dispatcher);
			set(controller, "propertiesStorage", properties);
			set(subscriptions, "controller", controller);
			// the torrent fetch runs until it ends or waits for a lock the handler holds, and only then
			// does the handler go on, as when it wins the race on loopback
			Thread handler = Thread.currentThread();
			set(ctx.getBean(ClientDataDownloadWorker.class), "executor", new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>()) {
				// Each task runs on a new thread, not on the pool's worker. execute returns only
				// once that thread has ended or is blocked on a lock the handler thread owns.
				@Override
				public void execute(Runnable task) {
					Thread fetch = new Thread(task);
					fetch.start();
					ThreadInfo info;
					do {
						Thread.onSpinWait();
						// getThreadInfo gives null once the fetch thread is no longer alive, and
						// getLockOwnerId is -1 unless that thread is blocked on an owned lock. The
						// loop therefore ends only in those two states, and a fetch that waits on
						// anything else keeps the handler spinning.
						info = ManagementFactory.getThreadMXBean().getThreadInfo(fetch.getId());
					} while (info != null && info.getLockOwnerId() != handler.getId());
				}
			});

			// The data is anthology 1800 with share 1801 and subscription 1802. Relationship 1810
			// ties the anthology to its share, and 1811 and 1812 tie the subscription to both, so
			// the handler can go from the subscription to the share it must download.
			DtoItemWithRelations anthology = item(1800L, ItemTypeEnum.ANTHOLOGY);
			property(anthology, ItemPropertyTypeEnum.NAME, 0, "Orbit");
			property(anthology, ItemPropertyTypeEnum.CONTENT_TYPE, 0, String.valueOf(ContentTypeEnum.MOVIES.ordinal()));
			anthology.setRelationships(List.of(relationship(1810L, RelationshipTypeEnum.ANTOLOGY_TO_SHARE, 1800L, 1801L)));
			DtoItemWithRelations share = item(1801L, ItemTypeEnum.SHARE);
			property(share, ItemPropertyTypeEnum.INFOHASH, 0, "0123456789abcdef0123456789abcdef01234567");
			property(share, ItemPropertyTypeEnum.CONTENT_TYPE, 0, String.valueOf(ContentTypeEnum.MOVIES.ordinal()));
			DtoItemWithRelations subscription = item(1802L, ItemTypeEnum.SUBSCRIPTION);
			// Auto-download on and viewed false make this the new share of a subscription that
			// should start downloading.
			property(subscription, ItemPropertyTypeEnum.SUBSCRIPTION_AUTODOWNLOADING, 0, "true");
			property(subscription, ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED, 0, "false");
			subscription.setCreatedUserId(7L);
			subscription.setRelationships(List.of(relationship(1811L, RelationshipTypeEnum.SUBSCRIPTION_TO_ANTHOLOGY, 1802L, 1800L),
					relationship(1812L, RelationshipTypeEnum.SUBSCRIPTION_TO_SHARE, 1802L, 1801L)));
			// The payload names anthology 1800 and is flagged as subscription data, and its
			// anthology pack carries all three items.
			DtoExternalData data = DtoExternalData.createEmptyInsctance();
			data.setAnthologyId(1800L);
			data.setSubscription(true);
			for (DtoItemWithRelations item : List.of(anthology, share, subscription)) {
				item.setStatusId((long) ContentStatusEnum.APPROVED.ordinal());
				item.setCreatedDate(System.currentTimeMillis());
				data.getAnthologyPack().addItem(item);
			}
			ClientMessageFactory messages = new ClientMessageFactory();
			// The message is created as GET_SUBSCRIPTION with an empty request, and its command
			// value is then replaced by the payload the handler reads.
			Message pushed = messages.getSystemCommandFactory().createGetSubscription(new DtoGetSubscriptions());
			pushed.setCommandValue(data);
			ClientMessageProcessor processor = new ClientMessageProcessor();
			processor.setMessageFactory(messages);
			// Controller is the only command processor, so the message can reach no other handler.
			processor.setCommandProcessors(List.of(controller));

			// Processing runs on this thread, which is the handler thread the executor waits on,
			// while the fetch it starts runs on its own thread.
			processor.processMessage(pushed, new ClientSession());

			// The test waits up to 5 seconds for the event; null here means no download was
			// started.
			StartDownloadEvent download = started.poll(5, TimeUnit.SECONDS);
			assertNotNull(download);
			// The download must be for the payload's anthology and its one share.
			assertEquals(Long.valueOf(1800L), download.getContentDetails().getAnthologyId());
			assertEquals(Long.valueOf(1801L), download.getContentDetails().getCurrentShareId());
		} finally {
			AnthologyTestContext.stop(ctx);
		}
	}

	/**
	 * Searches the runtime class and then each superclass for a declared field of that name, so
	 * private fields of parent classes are found. If a name is shadowed, the nearest declaration
	 * wins. When nothing matches, a NoSuchFieldException carrying just the name is thrown.
	 */
	private static Field field(Object target, String name) throws NoSuchFieldException {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static Object get(Object target, String name) throws ReflectiveOperationException {
		return field(target, name).get(target);
	}

	/**
	 * Writes straight to the field, bypassing any setter the target has.
	 */
	private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
		field(target, name).set(target, value);
	}

	/**
	 * The filter has only the user set, and every other criterion is left at the filter's default.
	 */
	private static SubscriptionFilter forUser(Long userId) {
		SubscriptionFilter filter = new SubscriptionFilter();
		filter.setUserId(userId);
		return filter;
	}

	/**
	 * Copies first so the indexer's list is left as it was. sort(null) uses natural Long order, so
	 * [12, 10] becomes [10, 12].
	 */
	private static List<Long> sorted(List<Long> ids) {
		List<Long> list = new ArrayList<>(ids);
		list.sort(null);
		return list;
	}

	/** A subscription of the user to a new anthology, built the way SubscriptionBuilder builds one. */
	private static Item subscribe(AnthologyCommandPack pack, SubscriptionBuilder builder, Long userId,
			ContentTypeEnum type, String name) {
		// The anthology carries a name and its content type, stored as the enum's ordinal in text.
		Item anthology = new Item(ItemTypeEnum.ANTHOLOGY.getType());
		anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.NAME.getId(), name));
		anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.CONTENT_TYPE.getId(),
				String.valueOf(type.ordinal())));
		// Raw data for the user, given an empty field list rather than none.
		DtoAnthologyRawData raw = new DtoAnthologyRawData(userId);
		raw.setFields(new ArrayList<>());
		Item subscription = builder.createSubscriptionItem(raw, userId);
		pack.addItem(anthology);
		pack.addItem(subscription);
		// Both items go into the pack before the relationship that joins the subscription to its
		// anthology.
		pack.addRelationship(new Relationship(RelationshipTypeEnum.SUBSCRIPTION_TO_ANTHOLOGY.getId(), subscription, anthology));
		return subscription;
	}
}
