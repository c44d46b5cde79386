/*
 * Builds a Spring context over the seeded type database containing only the type model, its
 * factory, the database loader and one DAO per type table, and loads the model once. It then
 * checks that the loaded types are linked by reference: property groups, relationship ends and
 * content-type constraints all point at the instances the model holds by name.
 */
package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.persistent.anthology.AnthologyTypeFactory;
import tv.tz.catalog.persistent.anthology.DBTypeModelLoader;
import tv.tz.client.anthology.type.ItemPropertyTypeDaoImpl;
import tv.tz.client.anthology.type.ItemPropertyTypeGroupDaoImpl;
import tv.tz.client.anthology.type.ItemTypeDaoImpl;
import tv.tz.client.anthology.type.RelationshipPropertyTypeDaoImpl;
import tv.tz.client.anthology.type.RelationshipTypeConstraintDaoImpl;
import tv.tz.client.anthology.type.RelationshipTypeDaoImpl;
import tv.tzf.anthology.common.AnthologyTypeModelLoader;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.enums.RelationshipPropertyTypeEnum;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.RelationshipType;

/** Job 1: the type model is loaded from the seeded client database, as Controller.run does. */
class TypeModelLoadTest {

	/**
	 * Package-visible so other tests in this package can build the same context. The loader reads
	 * through the DAOs listed here.
	 */
	static final Class<?>[] TYPE_BEANS = { TypeModel.class, AnthologyTypeFactory.class, DBTypeModelLoader.class,
			ItemTypeDaoImpl.class, ItemPropertyTypeDaoImpl.class, RelationshipTypeDaoImpl.class,
			RelationshipPropertyTypeDaoImpl.class, ItemPropertyTypeGroupDaoImpl.class,
			RelationshipTypeConstraintDaoImpl.class };

	@Test
	void loadsTypesAndLinksThemById() throws Exception {
		BasicDataSource ds = AnthologyTestContext.database("types");
		// try-with-resources closes the context before finally closes the data source, so no bean
		// still uses the pool when it shuts.
		try (AnnotationConfigApplicationContext ctx = AnthologyTestContext.context(ds, TYPE_BEANS)) {
			TypeModel typeModel = ctx.getBean(TypeModel.class);
			// Loading fills the TypeModel bean in place, and every lookup below reads from it.
			ctx.getBean(AnthologyTypeModelLoader.class).load(typeModel);

			ItemType anthology = typeModel.getItemTypes().getByName(ItemTypeEnum.ANTHOLOGY.getTypeName());
			assertNotNull(anthology);
			// An id mismatch here means the enum and the seeded rows disagree.
			assertEquals(anthology.getId(), ItemTypeEnum.ANTHOLOGY.getId());

			// property groups hold the property type instances of the model
			assertSame(typeModel.getItemPropertyTypes().getByName(ItemPropertyTypeEnum.NAME.getTypeName()),
					typeModel.getItemPropertyType(anthology.getId(), ItemPropertyTypeEnum.NAME.getTypeName()));
			// YEAR is also found through the anthology's groups, so more than one property type is
			// attached to that item type.
			assertNotNull(typeModel.getItemPropertyType(anthology.getId(), ItemPropertyTypeEnum.YEAR.getTypeName()));

			// relationship ends resolve to the loaded item types
			RelationshipType toShare = typeModel.getRelationshipTypes()
					.getByName(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getTypeName());
			// assertSame is used, not equals: the relationship must hold the very ItemType
			// instances that the lookup by name returns.
			assertSame(anthology, toShare.getFromItemType());
			assertSame(typeModel.getItemTypes().getByName(ItemTypeEnum.SHARE.getTypeName()), toShare.getToItemType());

			// relationship property types keep their id and their relationship type
			assertNotNull(RelationshipPropertyTypeEnum.SUBSCRIBED_DOWNLOADED.getId());
			// Read through the enum constant, which must report a type bound to its relationship
			// type once the load is done.
			assertNotNull(RelationshipPropertyTypeEnum.SUBSCRIBED_DOWNLOADED.getType().getRelationshipType());

			// constraints are grouped by content type ordinal
			assertTrue(typeModel.getRelationshipTypes(Long.valueOf(ContentTypeEnum.values()[0].ordinal()),
					anthology.getId()).size() > 0);
		} finally {
			// The data source is closed here, after the context, whether or not the test passed.
			ds.close();
		}
	}
}
