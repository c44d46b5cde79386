/*
 * Runs RatingStorage and ContentRatingDaoImpl against an in-memory HSQLDB whose schema comes from
 * the patch scripts, applied through DownloadDaoTest's updater. A Spring context wires the data
 * source, a DataSourceTransactionManager and the two beans, and every database step runs inside a
 * TransactionTemplate. The test adds two ratings for one content, reads the rows back and checks
 * their column values and the average.
 */
package tv.tz.client.persistance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.support.TransactionTemplate;

import tv.tz.client.modelstorage.RatingStorage;
import tv.tz.client.persistance.rating.ContentRatingDao;
import tv.tz.client.persistance.rating.ContentRatingDaoImpl;
import tv.tz.client.persistance.rating.ContentRatingEntity;
import tv.tz.util.AplicationContextHolder;

/**
 * An own rating kept by the client's RatingStorage goes through ContentRatingDao into the
 * contentRating table the patch scripts create, and reads back with its column types.
 */
class ContentRatingDaoTest {

	private static AnnotationConfigApplicationContext context;
	private static TransactionTemplate transaction;

	@BeforeAll
	static void createDatabase() throws Exception {
		// The database name differs from DownloadDaoTest's, so each class gets its own in-memory
		// database even in one JVM.
		String url = "jdbc:hsqldb:mem:ratings";
		// The schema is built first on the updater's own connection; the data source below then
		// opens connections to the same named database.
		new DownloadDaoTest.MemoryClientUpdateDb(url).processUpdate();
		DataSource dataSource = new DriverManagerDataSource(url, "SA", "");
		context = new AnnotationConfigApplicationContext();
		context.registerBean(DataSource.class, () -> dataSource);
		context.registerBean(DataSourceTransactionManager.class, () -> new DataSourceTransactionManager(dataSource));
		context.register(AplicationContextHolder.class, ContentRatingDaoImpl.class, RatingStorage.class);
		context.refresh();
		transaction = new TransactionTemplate(context.getBean(DataSourceTransactionManager.class));
	}

	@AfterAll
	static void dropDatabase() {
		transaction.execute(status -> {
			// SHUTDOWN goes through a DAO inside a transaction because the DAOs are used only
			// inside one; it ends the database so its rows do not outlive the class.
			context.getBean(ContentRatingDaoImpl.class).update("SHUTDOWN", null, null);
			return null;
		});
		context.close();
	}

	@Test
	void anOwnRatingIsStoredAndReadBack() {
		RatingStorage ratings = context.getBean(RatingStorage.class);
		ContentRatingDao dao = context.getBean(ContentRatingDao.class);
		List<ContentRatingEntity> rows = transaction.execute(status -> {
			ratings.addRating(31L, 5L, 4f);
			ratings.addRating(31L, 6L, 2f);
			return dao.findAll();
		});
		assertEquals(2, rows.size());
		// The check assumes findAll returns rows in insertion order, so row 0 is user 5's rating.
		ContentRatingEntity first = transaction.execute(status -> dao.findByPK(rows.get(0).getId()));
		assertEquals(Long.valueOf(31), first.getContentDetailsId());
		assertEquals(Long.valueOf(5), first.getUserId());
		assertEquals(4.0, first.getRate());
		// Ratings 4 and 2 for content 31 give an average of (4 + 2) / 2 = 3.
		assertEquals(3f, ratings.getAverageRating(31L));
	}
}
