/*
 * Runs the client's DAOs against the real patch-script schema in an in-memory HSQLDB, covering
 * downloads with their file states, players and messages. createDatabase builds a Spring context
 * holding the data source, the transaction manager, the entity factory and the DAOs. Static fields
 * share these across all tests, and dropDatabase shuts the database down after the last test.
 * MemoryClientUpdateDb points the project's updater at a given JDBC URL, and ContentRatingDaoTest
 * reuses it. startDownload saves a new download the way the client does: first the DownloadInfo
 * row to get its id, then one row per chosen file.
 */
package tv.tz.client.persistance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.IllegalTransactionStateException;
import org.springframework.transaction.support.TransactionTemplate;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.client.ClientUpdateDb;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.FileStateEnum;
import tv.tz.client.persistance.messages.ClientMessagesDaoImpl;
import tv.tz.client.persistance.players.PlayerEntity;
import tv.tz.client.persistance.players.PlayersDaoImpl;
import tv.tz.util.AplicationContextHolder;

/**
 * The client's DAOs against the schema ClientUpdateDb builds from the patch scripts, in an
 * in-memory HSQLDB. Work runs inside a transaction of the DataSourceTransactionManager, as the
 * controllers' @Transactional methods (woven by TransactionAspect) open it.
 */
public class DownloadDaoTest {

	private static AnnotationConfigApplicationContext context;
	private static TransactionTemplate transaction;
	private static ClientEntityObjectFactory factory;
	private static DownloadInfoDao downloads;
	private static DownloadFileStateDao fileStates;

	/** The project's updater, pointed at an in-memory database instead of the user's data folder. */
	public static class MemoryClientUpdateDb extends ClientUpdateDb {
		/**
		 * The JDBC URL of the in-memory database; each caller passes its own name so databases do
		 * not mix.
		 */
		private final String url;

		public MemoryClientUpdateDb(String url) {
			this.url = url;
		}

		@Override
		protected Connection createJDBCSource() throws Exception {
			pathDataPathes = "db_patches";
			Connection connection = DriverManager.getConnection(url, "SA", "");
			// With auto-commit off, nothing the patches write is kept unless the updater commits
			// it.
			connection.setAutoCommit(false);
			return connection;
		}

		/** Probes patch numbers below 100 instead of 20000, to stay quick. */
		@Override
		protected int getMaxPossibleNumber() {
			return 100;
		}
	}

	@BeforeAll
	static void createDatabase() throws Exception {
		String url = "jdbc:hsqldb:mem:daos";
		// The patches run on their own connection before Spring starts. The named memory database
		// stays open until the SHUTDOWN in dropDatabase.
		new MemoryClientUpdateDb(url).processUpdate();
		DataSource dataSource = new DriverManagerDataSource(url, "SA", "");
		context = new AnnotationConfigApplicationContext();
		context.registerBean(DataSource.class, () -> dataSource);
		context.registerBean(DataSourceTransactionManager.class, () -> new DataSourceTransactionManager(dataSource));
		context.register(AplicationContextHolder.class, ClientEntityObjectFactory.class, DownloadInfoDao.class,
				DownloadFileStateDao.class, PlayersDaoImpl.class, ClientMessagesDaoImpl.class);
		context.refresh();
		transaction = new TransactionTemplate(context.getBean(DataSourceTransactionManager.class));
		factory = context.getBean(ClientEntityObjectFactory.class);
		downloads = context.getBean(DownloadInfoDao.class);
		fileStates = context.getBean(DownloadFileStateDao.class);
	}

	@AfterAll
	static void dropDatabase() {
		transaction.execute(status -> {
			downloads.update("SHUTDOWN", null, null);
			return null;
		});
		context.close();
	}

	/**
	 * Saves a running download for a share, with every given relative file name in the CHOSEN
	 * state, and returns the model with all ids filled in. It must be called inside a transaction.
	 * The download row is created first because each file state needs the download's id, which
	 * create writes back into the entity.
	 */
	private static DownloadInfo startDownload(long shareId, String... files) {
		DownloadInfo download = new DownloadInfo();
		download.setAddedOn(1000L);
		download.setShareId(shareId);
		download.setParentFolder("/video");
		download.setDownloadState(DownloadState.RUNNING);
		DownloadInfoEntity row = factory.createEntity(download);
		downloads.create(row);
		download.setId(row.getId());
		for (String file : files) {
			DownloadFileState state = new DownloadFileState(download.getId(), file, FileStateEnum.CHOSEN);
			DownloadFileStateEntity stateRow = factory.createEntity(state);
			fileStates.create(stateRow);
			state.setId(stateRow.getId());
			download.getSelectedFiles().add(state);
		}
		return download;
	}

	@Test
	void downloadAndItsFileStatesAreSavedReadUpdatedAndRemoved() {
		String a = "s1" + File.separator + "a.avi";
		String b = "s1" + File.separator + "b.avi";
		// Two shares, 77 and 78, so the delete further down can show that it removes only one
		// share's rows; share 78's download has no files.
		DownloadInfo started = transaction.execute(status -> startDownload(77L, a, b));
		transaction.execute(status -> startDownload(78L));
		assertNotNull(started.getId(), "the id comes from downloadinfo_seq");

		// next start: the downloads come back with their file states
		DownloadInfo loaded = transaction.execute(status -> {
			DownloadInfoEntity row = downloads.findByPK(started.getId());
			DownloadInfo download = factory.createBean(row);
			for (DownloadFileStateEntity stateRow : fileStates.getByDownloadId(row.getId())) {
				download.getSelectedFiles().add(factory.createBean(stateRow));
			}
			return download;
		});
		assertEquals(Long.valueOf(77), loaded.getShareId());
		assertEquals(DownloadState.RUNNING, loaded.getDownloadState());
		assertEquals(1000L, loaded.getAddedOn());
		assertEquals(2, loaded.getSelectedFiles().size());
		// The file states are expected back in insertion order, a before b.
		assertEquals(new File(a), loaded.getSelectedFiles().get(0).getFile());
		assertEquals(new File(b), loaded.getSelectedFiles().get(1).getFile());

		// pause one file and the download, as updateDownloadInfo stores them
		transaction.execute(status -> {
			loaded.setDownloadState(DownloadState.STOPPED);
			loaded.getSelectedFiles().get(1).setState(FileStateEnum.PAUSED);
			// The download row and each file state are written separately, so a caller that
			// changes both must update both.
			downloads.update(factory.createEntity(loaded));
			for (DownloadFileState state : loaded.getSelectedFiles()) {
				fileStates.update(factory.createEntity(state));
			}
			return null;
		});
		transaction.execute(status -> {
			assertEquals(DownloadState.STOPPED, downloads.findByPK(started.getId()).getDownloadState());
			List<DownloadFileStateEntity> states = fileStates.getByDownloadId(started.getId());
			assertEquals(FileStateEnum.CHOSEN, states.get(0).getState());
			assertEquals(FileStateEnum.PAUSED, states.get(1).getState());
			return null;
		});

		// remove by share (removeByShareId) and the file states with it
		transaction.execute(status -> {
			// The file states are removed in a separate step of the same transaction, looked up by
			// the id saved before the download row was deleted.
			downloads.deleteByShareId(77L);
			for (DownloadFileStateEntity stateRow : fileStates.getByDownloadId(started.getId())) {
				fileStates.delete(stateRow);
			}
			return null;
		});
		transaction.execute(status -> {
			List<DownloadInfoEntity> left = downloads.findAll();
			assertEquals(1, left.size(), "only the other share's download is left");
			assertEquals(Long.valueOf(78), left.get(0).getContentInfoId());
			assertTrue(fileStates.getByDownloadId(started.getId()).isEmpty());
			return null;
		});
		// The same call outside a TransactionTemplate must fail, which shows the DAOs require an
		// existing transaction.
		assertThrows(IllegalTransactionStateException.class, () -> downloads.findAll(),
				"the DAOs only work inside a transaction");
	}

	@Test
	void defaultPlayerIsMarkedByType() {
		PlayersDaoImpl players = context.getBean(PlayersDaoImpl.class);
		transaction.execute(status -> {
			// Types 0 and 1 are written with update; the searches below find them, so update also
			// inserts new rows.
			for (int type = 0; type < 2; type++) {
				PlayerEntity player = new PlayerEntity();
				player.setType(type);
				player.setPath("/usr/bin/player" + type);
				players.update(player);
			}
			return null;
		});

		// called outside any transaction, as the player event listeners do: the methods open their own
		players.setDefaultPlayer(1);
		assertTrue(players.searchByType(1).isDefault());
		assertFalse(players.searchByType(0).isDefault());
		assertEquals("/usr/bin/player0", players.searchByType(0).getPath());
		// Type 5 was never stored, so the lookup returns null rather than throwing.
		assertNull(players.searchByType(5));

		// Switching back shows that setDefaultPlayer also clears the flag on the other type, so
		// only one of the two is default.
		players.setDefaultPlayer(0);
		assertTrue(players.searchByType(0).isDefault());
		assertFalse(players.searchByType(1).isDefault());
	}

	@Test
	void letterIsStoredAndReadBack() {
		ClientMessagesDaoImpl letters = context.getBean(ClientMessagesDaoImpl.class);
		MessageModel letter = MessageModel.info("Notice", "Server message");
		letter.setExternalId(12L);
		MessageModel back = transaction.execute(status -> {
			letters.create(factory.createEntity(letter));
			// The message is found by its external id, 12, inside the same transaction that
			// created it, so no commit is needed before the lookup.
			return factory.createModel(letters.findByExternalId(12L));
		});
		assertEquals(MessageTypeEnum.INFO, back.getMessageType());
		assertEquals("Server message", back.getMessage());
		assertEquals(letter.getTime(), back.getTime());
		assertFalse(back.isRead());
	}
}
