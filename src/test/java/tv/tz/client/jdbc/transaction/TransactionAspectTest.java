/*
 * Builds one Spring context for the whole class over an in-memory HSQLDB that MemoryClientUpdateDb
 * gives the client schema. The context holds the parental control manager, the anthology model
 * manager and the DAOs they write through. Both tests call a woven method, then judge the outcome
 * by counting rows over a fresh JDBC connection, which sees only committed writes. The database is
 * shut down after all tests, so its rows last across the two tests but not past this class.
 */
package tv.tz.client.jdbc.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Jsr330ScopeMetadataResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import tv.tz.client.anthology.AnthologyTestContext;
import tv.tz.client.anthology.ClientAnthologyEntityFactory;
import tv.tz.client.anthology.ClientDBAnthologyModelManager;
import tv.tz.client.anthology.data.ItemDaoImpl;
import tv.tz.client.anthology.data.ItemPropertyDaoImpl;
import tv.tz.client.anthology.data.ItemPropertyLocaleDaoImpl;
import tv.tz.client.anthology.data.RelationshipDaoImpl;
import tv.tz.client.anthology.data.RelationshipPropertyDaoImpl;
import tv.tz.client.anthology.data.RelationshipPropertyLocaleDaoImpl;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.client.persistance.ClientEntityObjectFactory;
import tv.tz.client.persistance.DownloadDaoTest.MemoryClientUpdateDb;
import tv.tz.client.persistance.parentalcontrol.ParentControlManagerImpl;
import tv.tz.client.persistance.parentalcontrol.ParentControlSettingsDaoImpl;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.event.BaseAnthologyEventDispatcher;
import tv.tzf.anthology.model.TypeModel;

/**
 * Job 8's storage rests on it: a woven @Transactional method opens its transaction through
 * TransactionAspect, which takes the DataSourceTransactionManager from AplicationContextHolder, and
 * commits it, or rolls all its writes back when the method throws. Real schema from ClientUpdateDb.
 */
class TransactionAspectTest {

	/**
	 * A named in-memory database: every connection to this URL in the JVM sees the same data until
	 * SHUTDOWN.
	 */
	private static final String URL = "jdbc:hsqldb:mem:tx";
	private static AnnotationConfigApplicationContext context;

	@BeforeAll
	static void createContext() throws Exception {
		// The schema is created before the data source is built on it.
		new MemoryClientUpdateDb(URL).processUpdate();
		// DriverManagerDataSource opens a new connection on each request. The transaction manager
		// built on it is the one the aspect looks up.
		DataSource dataSource = new DriverManagerDataSource(URL, "SA", "");
		// Reset so that nothing set earlier is still in the holder when this context is built.
		AplicationContextHolder.setDiContext(null);
		// The main window and the application model the manager also injects play no part here:
		// they get lazy proxies that would fail only if called.
		context = new AnnotationConfigApplicationContext(AnthologyTestContext.lazyProxyBeanFactory());
		// Bean scopes are read from JSR-330 scope annotations.
		context.setScopeMetadataResolver(new Jsr330ScopeMetadataResolver());
		context.registerBean(DataSource.class, () -> dataSource);
		context.registerBean(DataSourceTransactionManager.class, () -> new DataSourceTransactionManager(dataSource));
		context.register(AplicationContextHolder.class, ParentControlManagerImpl.class, ParentControlSettingsDaoImpl.class,
				ClientEntityObjectFactory.class, EventDispatcher.class, TypeModel.class,
				ClientDBAnthologyModelManager.class, ClientAnthologyEntityFactory.class, BaseAnthologyEventDispatcher.class,
				ItemDaoImpl.class, ItemPropertyDaoImpl.class, ItemPropertyLocaleDaoImpl.class, RelationshipDaoImpl.class,
				RelationshipPropertyDaoImpl.class, RelationshipPropertyLocaleDaoImpl.class);
		context.refresh();
	}

	@AfterAll
	static void dropDatabase() throws Exception {
		// The context is closed first, so no bean holds a connection when the database shuts down.
		context.close();
		try (Connection connection = DriverManager.getConnection(URL, "SA", "")) {
			// SHUTDOWN drops the in-memory database, so another run with this URL starts from an
			// empty one.
			connection.createStatement().execute("SHUTDOWN");
		}
	}

	private static long count(String table) throws Exception {
		// A new connection each time, outside any transaction the beans open.
		try (Connection connection = DriverManager.getConnection(URL, "SA", "");
				Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("select count(*) from " + table)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	void savedParentalSettingsAreCommitted() throws Exception {
		ParentControlManagerImpl manager = context.getBean(ParentControlManagerImpl.class);
		ParentalControlModel settings = manager.loadSettings();
		settings.setEnabled(true);
		settings.setPinCode("4321");
		settings.setSelectedAge(12);
		// saveSettings is the woven method, and its transaction must have ended by the time it
		// returns.
		manager.saveSettings(settings);

		// seen from another connection, so the aspect committed
		assertEquals(1, count("parentcontrolsettings"));
		// Loading again must give back the three values just saved.
		ParentalControlModel loaded = manager.loadSettings();
		assertTrue(loaded.isEnabled());
		assertEquals("4321", loaded.getPinCode());
		assertEquals(Integer.valueOf(12), loaded.getSelectedAge());
	}

	@Test
	void commandPackFailingAfterItsFirstWritesIsRolledBack() throws Exception {
		// Baselines are used instead of zero, so rows left by the schema update or by the other
		// test in this class stay out of the comparison.
		long items = count("item");
		long properties = count("item_property");
		long values = count("item_property_locale");

		// A new item of type 1 with one property of type 1. Property 987654 below is never stored,
		// so updating it fails.
		Item item = new Item();
		item.setTypeId(1L);
		item.addProperty(new ItemProperty(item, 1L, "Kind of Blue"));
		ItemProperty missing = new ItemProperty(item, 1L, "Blue in Green");
		missing.setId(987654L);
		AnthologyCommandPack pack = new AnthologyCommandPack(1L);
		pack.addItem(item);
		// The order matters: the item insert comes before the failing update, so the rollback has
		// a write to undo.
		pack.updateItemProperty(missing);

		ClientDBAnthologyModelManager manager = context.getBean(ClientDBAnthologyModelManager.class);
		assertThrows(RuntimeException.class, () -> manager.executeCommands(pack),
				"updating a property that is not stored fails the pack");
		// A non-null id shows that the insert ran inside the pack before the exception.
		assertTrue(item.getId() != null, "the item was written before the failing command");
		// Counts equal to the baselines mean the whole pack was rolled back, not only the failing
		// command.
		assertEquals(items, count("item"), "the item written first is rolled back");
		assertEquals(properties, count("item_property"));
		assertEquals(values, count("item_property_locale"));
	}
}
