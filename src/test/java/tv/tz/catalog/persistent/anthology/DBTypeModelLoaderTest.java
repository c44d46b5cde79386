/*
 * Builds the client database with ClientUpdateDb under a temporary user.home, then wires a small
 * Spring context by hand. The context holds a hand-configured data source, a transaction manager,
 * the type DAOs and DBTypeModelLoader. Each test loads the TypeModel from the seeded rows. It then
 * checks that every enum constant resolves to a loaded type and that relationship types have both
 * ends. It also checks that each content type's constraint set covers every relationship type the
 * subscription dialog uses. Every test gets a new database and context, and user.home is restored
 * afterwards.
 */
package tv.tz.catalog.persistent.anthology;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.ClientUpdateDb;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.type.ItemPropertyTypeDaoImpl;
import tv.tz.client.anthology.type.ItemPropertyTypeGroupDaoImpl;
import tv.tz.client.anthology.type.ItemTypeDaoImpl;
import tv.tz.client.anthology.type.RelationshipPropertyTypeDaoImpl;
import tv.tz.client.anthology.type.RelationshipTypeConstraintDaoImpl;
import tv.tz.client.anthology.type.RelationshipTypeDaoImpl;
import tv.tz.client.persistance.HSQLDS;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tz.tools.AnthologyTools;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.enums.RelationshipPropertyTypeEnum;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

/**
 * Loads the seeded type model of a database made by ClientUpdateDb, through the DAOs in a woven
 * transaction, and resolves every enum constant by name.
 */
class DBTypeModelLoaderTest {

	@TempDir
	Path home;

	private String savedHome;

	private AnnotationConfigApplicationContext context;

	private HSQLDS dataSource;

	@BeforeEach
	void createDatabaseAndContext() throws Exception {
		savedHome = System.getProperty("user.home");
		// Redirecting user.home keeps anything resolved from it during the test inside the
		// temporary folder.
		System.setProperty("user.home", home.toString());
		// The database is created and seeded before the data source opens any connection.
		new ClientUpdateDb().processUpdate();

		// the data source is configured by hand, as Main does it
		ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
		dataSource = new HSQLDS();
		dataSource.setDriverClassName(resourceManager.getStringResource(ResourceEnum.DB_DRIVER));
		dataSource.setUsername(resourceManager.getStringResource(ResourceEnum.DB_USER));
		dataSource.setPassword(resourceManager.getStringResource(ResourceEnum.DB_PASSWD));
		dataSource.init();

		context = new AnnotationConfigApplicationContext();
		// Registered as ready-made singletons before refresh, so the DAOs and the transactional
		// loader find them when the context starts.
		context.getBeanFactory().registerSingleton("dataSource", dataSource);
		context.getBeanFactory().registerSingleton("transactionManager", new DataSourceTransactionManager(dataSource));
		context.register(AplicationContextHolder.class, TypeModel.class, AnthologyTypeFactory.class, DBTypeModelLoader.class,
				ItemTypeDaoImpl.class, ItemPropertyTypeDaoImpl.class, ItemPropertyTypeGroupDaoImpl.class,
				RelationshipTypeDaoImpl.class, RelationshipPropertyTypeDaoImpl.class, RelationshipTypeConstraintDaoImpl.class);
		context.refresh();
	}

	@AfterEach
	void closeAll() throws Exception {
		// The database is shut down through a connection before the data source is closed, and
		// user.home is restored even if that fails.
		try {
			context.close();
			try (Connection c = dataSource.getConnection(); Statement st = c.createStatement()) {
				st.execute("SHUTDOWN");
			}
			dataSource.close();
		} finally {
			System.setProperty("user.home", savedHome);
		}
	}

	@Test
	void everyEnumConstantIsFoundInTheLoadedModel() {
		TypeModel typeModel = context.getBean(TypeModel.class);
		// Each test loads the model itself from its fresh database before reading the enums.
		context.getBean(DBTypeModelLoader.class).load(typeModel);

		for (ItemTypeEnum e : ItemTypeEnum.values()) {
			assertNotNull(e.getType(), e.name());
		}
		for (ItemPropertyTypeEnum e : ItemPropertyTypeEnum.values()) {
			assertNotNull(e.getType(), e.name());
		}
		for (RelationshipPropertyTypeEnum e : RelationshipPropertyTypeEnum.values()) {
			assertNotNull(e.getType(), e.name());
		}
		for (RelationshipTypeEnum e : RelationshipTypeEnum.values()) {
			RelationshipType type = e.getType();
			assertNotNull(type, e.name());
			assertNotNull(type.getFromItemType(), e.name() + " from");
			assertNotNull(type.getToItemType(), e.name() + " to");
		}
		// the constraint sets are keyed by content type ordinal and point at loaded relationship types
		for (ContentTypeEnum contentType : ContentTypeEnum.values()) {
			for (RelationshipTypeConstraint rtc : typeModel.getRtsMap().values((long) contentType.ordinal())) {
				assertNotNull(rtc.getRelationshipType(), contentType + " constraint " + rtc.getId());
			}
		}
	}

	@Test
	void everyContentTypeHasTheFieldsItsSubscriptionDialogAsksFor() {
		TypeModel typeModel = context.getBean(TypeModel.class);
		context.getBean(DBTypeModelLoader.class).load(typeModel);

		for (ContentTypeEnum contentType : ContentTypeEnum.values()) {
			List<Long> constrained = new ArrayList<>();
			// Collects the ids of the relationship types constrained for this content type, to
			// check each subscription relationship type against them.
			for (RelationshipTypeConstraint rtc : typeModel.getRtsMap().values((long) contentType.ordinal())) {
				constrained.add(rtc.getRelationshipType().getId());
			}
			// AbstractSubscriptionDialog uses the field of each of these without a null check
			for (RelationshipTypeEnum type : AnthologyTools.getListSubscriptionRelationshipTypes(contentType)) {
				assertTrue(constrained.contains(type.getId()), contentType + " " + type);
			}
		}
	}
}
