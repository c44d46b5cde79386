/*
 * Brings up the client as its start-up does and checks the Controller singleton and its injected
 * fields through reflection. It moves user.home to a temporary folder, runs ClientUpdateDb, then
 * Main.initAppContext. startContext and closeContext are public and static, and PlayPrerollTest
 * reuses them. closeContext stops the timer and the stat aggregator's executor, closes the
 * context, clears AplicationContextHolder, shuts down the data source and disposes every frame, in
 * that order. Without a display the test is skipped.
 */
package tv.tz.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.statistics.AbstractStatAggregatorImpl;
import tv.tz.client.persistance.HSQLDS;
import tv.tz.util.AplicationContextHolder;

/**
 * Job 1, start: the database is brought up as Main.run does it, then Main.initAppContext builds the
 * DI context with every singleton, the Controller among them. The controller thread is not started.
 * Needs a display (xvfb-run): the context creates the windows.
 */
public class MainStartTest {

	@TempDir
	Path home;

	/**
	 * getDeclaredField looks only at the bean's own class, so a field that is inherited, or read
	 * from a proxy subclass, throws NoSuchFieldException.
	 */
	private static Object field(Object bean, String name) throws Exception {
		Field field = bean.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(bean);
	}

	@Test
	void startBuildsTheContextAndTheController() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		String userHome = System.getProperty("user.home");
		startContext(home);
		try {
			Controller controller = AplicationContextHolder.getBean(Controller.class);
			assertNotNull(controller);
			assertSame(controller, AplicationContextHolder.getBean(Controller.class), "the controller is a singleton");

			// IptvController is an OnlineCatalogController too: the bean of exactly the declared type wins
			Object online = field(controller, "onlineCatalogController");
			// The exact class is compared, so an IptvController injected in its place fails this
			// check.
			assertSame(OnlineCatalogController.class, online.getClass());
			assertSame(AplicationContextHolder.getBean(OnlineCatalogController.class), online);
			assertSame(AplicationContextHolder.getBean(IptvController.class), field(controller, "iptvController"));
			// no bean implements INewsProvider: the list is injected empty
			assertTrue(((List<?>) field(controller, "newsProviders")).isEmpty());
			assertTrue(home.resolve(".tzclient").toFile().isDirectory(), "the data folder is under user.home");
		} finally {
			closeContext();
			// Restored in finally, so a failed assertion does not leave user.home at the temporary
			// folder.
			System.setProperty("user.home", userHome);
		}
	}

	/** The database and the DI context as Main.run brings them up, under the home folder given. */
	public static void startContext(Path home) throws Exception {
		// the platform reads the user's data folder from user.home on every call
		System.setProperty("user.home", home.toString());
		new ClientUpdateDb() {
			/** Probes patch numbers below 100 instead of 20000, to stay quick. */
			@Override
			protected int getMaxPossibleNumber() {
				return 100;
			}
		}.processUpdate();
		Main.initAppContext();
	}

	public static void closeContext() throws Exception {
		// the program never stops these: its JVM ends with it
		AplicationContextHolder.getBean(ClientTimer.class).destroy();
		// The executor is private in AbstractStatAggregatorImpl, so it is read by reflection from
		// the statAggregator bean.
		Field executor = AbstractStatAggregatorImpl.class.getDeclaredField("executor");
		executor.setAccessible(true);
		((ExecutorService) executor.get(AplicationContextHolder.getBean("statAggregator"))).shutdownNow();
		// Fetched before the context closes, because the holder is cleared right after.
		HSQLDS dataSource = AplicationContextHolder.getBean(HSQLDS.class);
		((ConfigurableApplicationContext) AplicationContextHolder.getApplicationContext()).close();
		AplicationContextHolder.setDiContext(null);
		// The data source is shut down and closed only after the context, so no bean still uses
		// the database.
		dataSource.shutdown();
		dataSource.close();
		// Frame.getFrames lists every frame this JVM created, including the windows the context
		// opened.
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
	}
}
