package standin.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.catalog.StandinClient.SYSTEM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoGetSubscriptions;
import tv.tz.catalog.content.dto.DtoInfoFiled;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoSubscription;
import tv.tz.catalog.content.dto.DtoSubscriptionInfo;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.server.message.Message;
import tv.tzf.anthology.dto.DtoItem;
import tv.tzf.anthology.dto.DtoItemWithRelations;
import tv.tzf.anthology.dto.DtoRelationship;
import tv.tzf.anthology.dto.client.DtoExternalData;

/** Subscriptions: the client's command factory against the stand-in, checked on what comes back. */
class SubscriptionHandlersTest {
	private StandinClient.Standin standin;
	private final List<StandinClient> clients = new ArrayList<StandinClient>();

	@BeforeEach
	void start() throws Exception {
		standin = new StandinClient.Standin();
	}

	@AfterEach
	void stop() {
		clients.forEach(StandinClient::close);
		standin.close();
	}

	private StandinClient client() throws InterruptedException {
		StandinClient client = standin.client();
		clients.add(client);
		return client;
	}

	private long anthologyId() {
		// Reads under the data object's monitor, so it never runs alongside code holding that same
		// lock; it returns the first anthology the iteration yields.
		synchronized (standin.server.catalog.data) {
			return standin.server.catalog.data.itemsOfType("Anthology").iterator().next().getId();
		}
	}

	private DtoItemWithRelations subscriptionIn(DtoExternalData data) {
		long type = standin.server.catalog.data.types.itemType("Subscription");
		for (DtoItem item : data.getAnthologyPack().getItems()) {
			if (item.getTypeId() == type) {
				return (DtoItemWithRelations) item;
			}
		}
		throw new AssertionError("no subscription in the data");
	}

	/**
	 * An approved share with download id 7 and an empty field list; callers add the anthology id
	 * or content type.
	 */
	private static DtoAnthologyRawData share(Long userId, String infoHash) {
		DtoAnthologyRawData raw = new DtoAnthologyRawData(userId);
		raw.setTorrentInfoHash(infoHash);
		raw.setStatus(ContentStatusEnum.APPROVED);
		raw.setDownloadId(7L);
		raw.setFields(new ArrayList<DtoInfoFiled>());
		return raw;
	}

	@Test
	void aSubscriberHearsOfANewShareAndCanDeleteHisSubscription() throws Exception {
		StandinClient subscriber = client();
		DtoLogin demo = subscriber.login("demo", "demo");
		DtoAnthologyRawData raw = new DtoAnthologyRawData(demo.getUserId());
		raw.setAnthologyId(anthologyId());
		raw.setFields(new ArrayList<DtoInfoFiled>());
		// The reply is a SUBSCRIPTION status, followed by a GET_SUBSCRIPTION push holding the new
		// subscription item.
		subscriber.send(SYSTEM.createAddOrUpdateSubscription(new DtoSubscription(raw, false)));
		assertEquals("ok", subscriber.await("system", "SUBSCRIPTION").getResponseStatus());
		DtoExternalData pushed = (DtoExternalData) subscriber.await("system", "GET_SUBSCRIPTION").getCommandValue();
		DtoItemWithRelations subscription = subscriptionIn(pushed);
		assertEquals(demo.getUserId(), subscription.getCreatedUserId());
		// the client stores subscription covers from the reply's bytes
		assertTrue(!pushed.getImagesById().isEmpty() && pushed.getImagesById().values().stream().allMatch(image -> image.getImgByte() != null));

		StandinClient sharer = client();
		// The share comes from a second user, so the notice the subscriber then awaits comes from
		// someone else's share.
		DtoLogin second = sharer.newUser("second");
		DtoAnthologyRawData share = share(second.getUserId(), "0123456789abcdef0123456789abcdef01234567");
		share.setAnthologyId(anthologyId());
		sharer.send(SYSTEM.createAddNewShareBasedByAnthology(share));
		Long shareId = ((DtoExternalData) sharer.await("system", "ADD_NEW_SHARE_BASED_BY_ANTHOLOGY").getCommandValue()).getShareId();
		DtoExternalData notice = (DtoExternalData) subscriber.await("system", "GET_SUBSCRIPTION").getCommandValue();
		List<Long> related = new ArrayList<Long>();
		for (DtoRelationship relationship : subscriptionIn(notice).getRelationships()) {
			related.add(relationship.getToItemId());
		}
		// After the share, the subscription relates first to the anthology and then to the new
		// share, in that order.
		assertEquals(Arrays.asList(anthologyId(), shareId), related);

		DtoGetSubscriptions known = new DtoGetSubscriptions();
		// Sending the known subscription id with its last update date still yields a
		// GET_SUBSCRIPTION reply.
		known.addSubscription(new DtoSubscriptionInfo(subscription.getId(), subscription.getLastUpdatedDate()));
		subscriber.send(SYSTEM.createGetSubscription(known));
		subscriber.await("system", "GET_SUBSCRIPTION");

		sharer.send(SYSTEM.createDeleteSubscription(subscription.getId()));
		// Another user's delete is answered with status denied, while the owner's returns the list
		// of deleted ids.
		assertEquals("denied", sharer.await("system", "DELETE_SUBSCRIPTION").getResponseStatus());
		subscriber.send(SYSTEM.createDeleteSubscription(subscription.getId()));
		assertEquals(Arrays.asList(subscription.getId()), subscriber.await("system", "DELETE_SUBSCRIPTION").getCommandValue());
	}

	@Test
	void aNewAnthologyIsANewHitAndSubscriptionDataComesAsAnthologyData() throws Exception {
		StandinClient reader = client();
		reader.newUser("reader");
		StandinClient sharer = client();
		DtoLogin demo = sharer.login("demo", "demo");
		DtoAnthologyRawData share = share(demo.getUserId(), "76543210fedcba9876543210fedcba9876543210");
		share.setContentType(ContentTypeEnum.MOVIES);
		sharer.send(SYSTEM.createAddNewShare(share));
		Long anthologyId = ((DtoExternalData) sharer.await("system", "ADD_NEW_SHARE").getCommandValue()).getAnthologyId();
		// A null id asks for the current hit subscription; the reply is its id, and the reader is
		// pushed that same hit.
		sharer.send(SYSTEM.createUpdateHitSubscritionId(null));
		Long hitId = (Long) sharer.await("system", "UPDATE_HIT_SUBSCRIPTION_ID").getCommandValue();
		assertEquals(hitId, subscriptionIn((DtoExternalData) reader.await("system", "GET_SUBSCRIPTION").getCommandValue()).getId());

		// An empty request returns the hit; once topHitId names it as seen, nothing comes within
		// 300 ms.
		reader.send(SYSTEM.createGetSubscription(new DtoGetSubscriptions()));
		DtoItemWithRelations hit = subscriptionIn((DtoExternalData) reader.await("system", "GET_SUBSCRIPTION").getCommandValue());
		assertEquals(hitId, hit.getId());
		DtoGetSubscriptions seen = new DtoGetSubscriptions();
		seen.setTopHitId(hitId);
		reader.send(SYSTEM.createGetSubscription(seen));
		assertTrue(reader.nothing("system", "GET_SUBSCRIPTION", 300));

		// Subscription data for the new anthology is answered under GET_ANTHOLOGY_DATA, flagged as
		// subscription data.
		reader.send(SYSTEM.createGetSubscriptionData(anthologyId));
		Message data = reader.await("system", "GET_ANTHOLOGY_DATA");
		assertEquals(anthologyId, ((DtoExternalData) data.getCommandValue()).getAnthologyId());
		assertTrue(((DtoExternalData) data.getCommandValue()).isSubscription());
	}
}
