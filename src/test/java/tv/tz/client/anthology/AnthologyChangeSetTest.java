/*
 * Checks that a change set written through the sync manager can be read back by a fresh context on
 * the same in-memory database. The first context applies one pack holding an anthology, a share
 * and a subscription, together with the three relationships between them. It asserts that ids were
 * assigned and that the model links the share to its anthology. After the first context is
 * stopped, a second one is started on the same database name and reloads everything. The test then
 * checks the anthology's name, its two indexed track values, the subscribed anthology and the
 * property on the subscription-to-share relationship. The two ids are kept in locals declared
 * outside both contexts, so they carry over from the first to the second.
 */
package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tzf.anthology.IAnthologySyncManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.enums.RelationshipPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.data.RelationshipProperty;

/**
 * Job 3, then job 2: a change set is applied through the sync manager, and a new client on the same
 * database loads it back.
 */
class AnthologyChangeSetTest {

	@Test
	void appliedPackSurvivesAReload() throws Exception {
		Long anthologyId;
		Long subscriptionId;
		// AnthologyTestContext patches the database "pack" only when it is new, so the second
		// start below sees the rows written here.
		AnnotationConfigApplicationContext ctx = AnthologyTestContext.start("pack", List.of());
		try {
			Item anthology = new Item(ItemTypeEnum.ANTHOLOGY.getType());
			anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.NAME.getId(), "Kind of Blue"));
			anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.CONTENT_TYPE.getId(),
					String.valueOf(ContentTypeEnum.MUSIC.ordinal())));
			// a multi-valued property: two values of one type told apart by their index
			ItemProperty track1 = new ItemProperty(anthology, ItemPropertyTypeEnum.TRACK_LIST.getId(), "So What");
			ItemProperty track2 = new ItemProperty(anthology, ItemPropertyTypeEnum.TRACK_LIST.getId(), "Blue in Green");
			// track1 keeps the default index, which the reload below expects to read back as 0.
			track2.setIndex(1);
			anthology.addProperty(track1);
			anthology.addProperty(track2);

			Item share = new Item(ItemTypeEnum.SHARE.getType());
			share.addProperty(new ItemProperty(share, ItemPropertyTypeEnum.NAME.getId(), "Kind of Blue FLAC"));
			share.addProperty(new ItemProperty(share, ItemPropertyTypeEnum.CONTENT_TYPE.getId(),
					String.valueOf(ContentTypeEnum.MUSIC.ordinal())));
			Item subscription = new Item(ItemTypeEnum.SUBSCRIPTION.getType());
			subscription.setCreatedUserId(7L);
			subscription.addProperty(new ItemProperty(subscription, ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getId(), "true"));

			// This relationship carries a property of its own, so the reload checks relationship
			// properties as well as item properties.
			Relationship subscribedShare = new Relationship(RelationshipTypeEnum.SUBSCRIPTION_TO_SHARE.getId(),
					subscription, share);
			subscribedShare.addProperty(new RelationshipProperty(subscribedShare,
					RelationshipPropertyTypeEnum.SUBSCRIBED_DOWNLOADED.getId(), "true"));

			AnthologyCommandPack pack = new AnthologyCommandPack(1L);
			pack.addItem(anthology);
			pack.addItem(share);
			pack.addItem(subscription);
			pack.addRelationship(new Relationship(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getId(), anthology, share));
			pack.addRelationship(new Relationship(RelationshipTypeEnum.SUBSCRIPTION_TO_ANTHOLOGY.getId(), subscription, anthology));
			pack.addRelationship(subscribedShare);
			// Processing assigns the database ids to the Item objects in place, which is why they
			// can be read just below.
			ctx.getBean(IAnthologySyncManager.class).processCommandPack(pack);

			anthologyId = anthology.getId();
			subscriptionId = subscription.getId();
			assertNotNull(anthologyId);
			// The pack reports the share as its content id.
			assertEquals(share.getId(), pack.getContentId());
			assertEquals(anthologyId, ctx.getBean(ClientAnthologyModel.class).getAnthologyId(share.getId()));
		} finally {
			// Stopping in finally shuts down the pool and the dispatcher thread even if an
			// assertion failed, before the same database is opened again.
			AnthologyTestContext.stop(ctx);
		}

		ctx = AnthologyTestContext.start("pack", List.of());
		try {
			ClientAnthologyModel model = ctx.getBean(ClientAnthologyModel.class);
			Item anthology = model.getItems().getById(anthologyId);
			assertNotNull(anthology);
			assertEquals("Kind of Blue", anthology.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue());
			Collection<ItemProperty> tracks = anthology.getProperties(ItemPropertyTypeEnum.TRACK_LIST.getId());
			// A TreeSet sorts the "index:value" strings, so the comparison does not depend on the
			// order getProperties returns; index 0 sorts before index 1.
			TreeSet<String> values = new TreeSet<>();
			for (ItemProperty track : tracks) {
				values.add(track.getIndex() + ":" + track.getValue());
			}
			assertEquals("[0:So What, 1:Blue in Green]", values.toString());

			Item subscription = model.getItems().getById(subscriptionId);
			assertEquals(anthologyId, model.getSubscribedAnthology(subscription).getId());
			Relationship subscribedShare = model.getRelationships()
					.getByTypeAndItem(subscription, RelationshipTypeEnum.SUBSCRIPTION_TO_SHARE.getId()).iterator().next();
			assertEquals("true", subscribedShare
					.getProperty(RelationshipPropertyTypeEnum.SUBSCRIBED_DOWNLOADED.getId()).getValue());
		} finally {
			AnthologyTestContext.stop(ctx);
		}
	}
}
