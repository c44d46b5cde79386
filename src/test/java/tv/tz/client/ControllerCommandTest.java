/*
 * Wires a ClientMessageProcessor by hand, with a Controller as its only command processor, and
 * passes it a GET_USER_STATISTICS reply built by ClientMessageFactory. A small Spring context
 * holding an in-memory HSQLDB transaction manager and AplicationContextHolder is refreshed first,
 * because processing runs inside a transaction. The Controller's EventDispatcher has one listener
 * that puts each GetUserStatisticsEvent into a blocking queue, and the tests wait on that queue
 * with a timeout. An unknown command name yields a response without a value and no event.
 */
package tv.tz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

import tv.tz.catalog.client.ClientMessageFactory;
import tv.tz.catalog.client.ClientMessageProcessor;
import tv.tz.catalog.client.ClientSession;
import tv.tz.catalog.content.dto.DtoUserStatistics;
import tv.tz.catalog.server.message.Message;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.GetUserStatisticsEvent;
import tv.tz.util.AplicationContextHolder;

/**
 * A reply from the catalog server goes through ClientMessageProcessor to the Controller's
 * "system" object, which finds the command by its name and handles it.
 */
class ControllerCommandTest {

	private AnnotationConfigApplicationContext context;
	private ClientMessageFactory messageFactory;
	private ClientMessageProcessor processor;
	/**
	 * A blocking queue, so a test can wait with a timeout for an event the listener adds.
	 */
	private final BlockingQueue<GetUserStatisticsEvent> events = new LinkedBlockingQueue<GetUserStatisticsEvent>();

	@BeforeEach
	void setUp() {
		// ClientMessageProcessor.processMessage is @Transactional; the woven aspect takes its
		// transaction manager from AplicationContextHolder.
		JDBCDataSource dataSource = new JDBCDataSource();
		dataSource.setUrl("jdbc:hsqldb:mem:controllercommands");
		// SA is HSQLDB's default administrator user; the memory database is used with no password.
		dataSource.setUser("SA");
		context = new AnnotationConfigApplicationContext();
		context.registerBean(DataSourceTransactionManager.class, () -> new DataSourceTransactionManager(dataSource));
		context.register(AplicationContextHolder.class);
		context.refresh();

		Controller controller = new Controller();
		EventDispatcher dispatcher = new EventDispatcher();
		dispatcher.addListener(GetUserStatisticsEvent.class, e -> events.add((GetUserStatisticsEvent) e));
		controller.eventDispatcher = dispatcher;

		messageFactory = new ClientMessageFactory();
		processor = new ClientMessageProcessor();
		processor.setMessageFactory(messageFactory);
		// The controller is the only command processor, so no one handles a command it does not
		// register.
		processor.setCommandProcessors(Collections.singletonList(controller));
	}

	@AfterEach
	void tearDown() {
		context.close();
	}

	@Test
	void userStatisticsReplyIsHandledByItsCommand() throws Exception {
		Message reply = messageFactory.getSystemCommandFactory().createGetUserStatistics();
		DtoUserStatistics statistics = new DtoUserStatistics();
		statistics.setDownloaded(7L);
		reply.setCommandValue(statistics);

		Message response = processor.processMessage(reply, new ClientSession());

		// The response keeps the reply's object and command names.
		assertEquals("system", response.getObjectName());
		assertEquals("GET_USER_STATISTICS", response.getCommandName());
		GetUserStatisticsEvent event = events.poll(5, TimeUnit.SECONDS);
		// The event carries the very DTO set on the reply.
		assertSame(statistics, event.getStatistics());
	}

	@Test
	void commandNotRegisteredIsNotHandled() throws Exception {
		Message reply = messageFactory.getSystemCommandFactory().createGetUserStatistics();
		reply.setCommandName("NO_SUCH_COMMAND");
		reply.setCommandValue(new DtoUserStatistics());

		Message response = processor.processMessage(reply, new ClientSession());

		assertNull(response.getCommandValue());
		// A shorter wait than the 5 s above: no event is expected here, so the whole wait is
		// always spent.
		assertTrue(events.poll(300, TimeUnit.MILLISECONDS) == null);
	}
}
