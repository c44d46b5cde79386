/*
 * Starts the client. run first applies database updates, tolerating failure, and sets the look and
 * feel. It then builds the dependency context and starts the Controller on its own thread. It also
 * registers a shutdown hook that runs ShotdownManager and records the startup time. initAppContext
 * wires the dependency context from two property files and sets up the HSQLDS data source and a
 * transaction manager bound to it. initAppContextSpring alternatively creates a Spring XML
 * context.
 */
package tv.tz.client;

import fastdi.DiContext;
import fastdi.SingletonBeanFactory;
import fastdi.ValueInjector;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

import tv.tz.boot.InstanceManager;
import tv.tz.catalog.AbstractUpdateDB;
import tv.tz.client.persistance.HSQLDS;
import tv.tz.client.statistic.StartupTimeAggrigator;
import tv.tz.util.AplicationContextHolder;

public class Main implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(Main.class);
	private static ClassPathXmlApplicationContext springContext;
	private static DiContext diContext;

	@Override
	public void run() {
		// Taken before the database update, so the recorded startup time includes the update and
		// context creation.
		long startupTime = System.currentTimeMillis();
		try {
			AbstractUpdateDB upDb = new ClientUpdateDb();
			upDb.processUpdate();
		} catch (Exception e) {
			// A failed schema update is only logged, and startup continues with the existing
			// database.
			log.warn("Update db error: ", e);
		}
		MainView.setApplicationLookAndFeel();
		// Has to precede the getBean calls below, since it installs the DiContext into
		// AplicationContextHolder; on failure it terminates the JVM.
		initAppContext();
		Controller controller = AplicationContextHolder.getBean(Controller.class);
		InstanceManager.setInstanceListener(controller);
		System.setProperty("sun.java2d.d3d", "false");
		Thread controllerThread = new Thread(controller);
		controllerThread.start();
		// The hook resolves ShotdownManager only when the JVM shuts down, not at startup.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				ShotdownManager manager = AplicationContextHolder.getBean(ShotdownManager.class);
				manager.processShotdown();
			}			
		});
		AplicationContextHolder.getBean(StartupTimeAggrigator.class).setStartTime(startupTime);
	}
	public static void initAppContext() {
		InputStream versionPropertiesStream = Main.class.getResourceAsStream("/version.properties");
		InputStream appPropertiesStream = Main.class.getResourceAsStream("/app.properties");
		try {
			// Both streams are given to a single ValueInjector, app.properties first and
			// version.properties second, and it resolves the datasource values read below.
			ValueInjector valueInjector = new ValueInjector(new InputStream[] {appPropertiesStream, versionPropertiesStream});
			diContext = new DiContext(valueInjector);
			AplicationContextHolder.setDiContext(diContext);
			
			// The data source is registered as a singleton and then fully configured and
			// initialised here, so later beans resolve this same instance.
			diContext.addFactory(HSQLDS.class.getCanonicalName(), new SingletonBeanFactory(HSQLDS.class));
			final HSQLDS basicDataSource = (HSQLDS) diContext.getBean(HSQLDS.class.getCanonicalName());
			basicDataSource.setDriverClassName(valueInjector.getValue("datasource.driverClassName"));
			basicDataSource.setUrl(valueInjector.getValue("datasource.url"));				
			basicDataSource.setUsername(valueInjector.getValue("datasource.username"));
			basicDataSource.setPassword(valueInjector.getValue("datasource.password"));
			basicDataSource.init();
			
			diContext.addFactory(DataSourceTransactionManager.class.getCanonicalName(), new SingletonBeanFactory(DataSourceTransactionManager.class));
			final DataSourceTransactionManager transactionManager = (DataSourceTransactionManager) diContext.getBean(DataSourceTransactionManager.class.getCanonicalName());
			// Bound to the instance configured above. prePopulate runs only after both beans are
			// registered and configured.
			transactionManager.setDataSource(basicDataSource);
			diContext.prePopulate();
		} catch (Throwable e) {
			log.error("Unable to create application cpntext:", e);
			System.exit(1);
		}
	}
	public static void initAppContextSpring() {
        String[] configs = new String[]{"spring-context.xml"};
        springContext = new ClassPathXmlApplicationContext(configs);
	}
}
