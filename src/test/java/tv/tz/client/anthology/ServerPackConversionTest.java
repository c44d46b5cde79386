/*
 * Builds a DtoAnthologyPack by hand and checks what ClientAnthologyFactory makes of it. The pack
 * holds an anthology with a name, a content type and two track-list values, plus a share and a
 * subscription. An anthology-to-share relationship links the first two, and a
 * subscription-to-share relationship with a SUBSCRIBED_DOWNLOADED property links the subscription
 * to the share. The factory turns the pack into a MiniAnthologyModel. The test then checks both
 * indexed track values and the relationship property's value. It also checks that removing the
 * share item drops the anthology's relationship to it.
 */
package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tv.tz.client.anthology.AnthologyTestContext.item;
import static tv.tz.client.anthology.AnthologyTestContext.property;
import static tv.tz.client.anthology.AnthologyTestContext.relationship;

import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.enums.RelationshipPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.dto.DtoItemWithRelations;
import tv.tzf.anthology.dto.DtoRelationship;
import tv.tzf.anthology.dto.DtoRelationshipProperty;
import tv.tzf.anthology.dto.client.DtoAnthologyPack;

/**
 * Job 5: server data becomes a mini model with every property value and the relationship
 * properties; removing a share from it drops the share and its links (job 7's filtering).
 */
class ServerPackConversionTest {

	@Test
	void serverPackBecomesAMiniModel() throws Exception {
		AnnotationConfigApplicationContext ctx = AnthologyTestContext.start("dto", List.of());
		try {
			DtoItemWithRelations anthology = item(100L, ItemTypeEnum.ANTHOLOGY);
			property(anthology, ItemPropertyTypeEnum.NAME, 0, "Kind of Blue");
			// The content type is stored as the enum's ordinal in string form.
			property(anthology, ItemPropertyTypeEnum.CONTENT_TYPE, 0, String.valueOf(ContentTypeEnum.MUSIC.ordinal()));
			property(anthology, ItemPropertyTypeEnum.TRACK_LIST, 0, "So What");
			// Two values of the same property are told apart by index, 0 and 1.
			property(anthology, ItemPropertyTypeEnum.TRACK_LIST, 1, "Freddie Freeloader");
			DtoItemWithRelations share = item(101L, ItemTypeEnum.SHARE);
			DtoItemWithRelations subscription = item(102L, ItemTypeEnum.SUBSCRIPTION);
			// Relationship 1000 runs from anthology 100 to share 101.
			DtoRelationship toShare = relationship(1000L, RelationshipTypeEnum.ANTOLOGY_TO_SHARE, 100L, 101L);
			anthology.setRelationships(List.of(toShare));
			// Relationship 1001 runs from subscription 102 to the same share 101, so removing 101
			// touches both links.
			DtoRelationship subscribed = relationship(1001L, RelationshipTypeEnum.SUBSCRIPTION_TO_SHARE, 102L, 101L);
			DtoRelationshipProperty downloaded = new DtoRelationshipProperty(0);
			// The data id ties this property to relationship 1001; its value goes into the default
			// locale slot.
			downloaded.setDataId(1001L);
			downloaded.setTypeId(RelationshipPropertyTypeEnum.SUBSCRIBED_DOWNLOADED.getId());
			downloaded.getLocales()[LocaleId.DEFAULT_LOCALE] = "true";
			subscribed.getProperties().add(downloaded);
			subscription.setRelationships(List.of(subscribed));
			DtoAnthologyPack pack = new DtoAnthologyPack();
			pack.addItem(anthology);
			pack.addItem(share);
			pack.addItem(subscription);

			MiniAnthologyModel mini = ctx.getBean(ClientAnthologyFactory.class).createModel(pack);

			// A TreeSet sorts the index:value strings, so the check does not depend on the order
			// the properties come back in.
			TreeSet<String> tracks = new TreeSet<>();
			for (ItemProperty track : mini.getItems().getById(100L).getProperties(ItemPropertyTypeEnum.TRACK_LIST.getId())) {
				tracks.add(track.getIndex() + ":" + track.getValue());
			}
			assertEquals("[0:So What, 1:Freddie Freeloader]", tracks.toString());
			Relationship relationship = mini.getRelationships().getById(1001L);
			assertEquals("true", relationship.getProperty(RelationshipPropertyTypeEnum.SUBSCRIBED_DOWNLOADED.getId()).getValue());

			mini.removeItem(101L);
			assertNull(mini.getItems().getById(101L));
			// The anthology's only relationship led to share 101, so none is left after removing
			// the share.
			assertTrue(mini.getRelationships().getByItem(100L).isEmpty());
		} finally {
			AnthologyTestContext.stop(ctx);
		}
	}
}
