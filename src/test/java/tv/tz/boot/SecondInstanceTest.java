/*
 * Checks the single-instance hand-over between InstanceManager and Launcher. The first
 * registration holds a loopback port, and later Launcher starts send their argument, or "*" when
 * there is none, and return false. Messages that arrive before a listener is set wait in the
 * pending list until setInstanceListener hands them over. Private fields are reached by
 * reflection.
 */
package tv.tz.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Job 1, single instance: the first start holds the loopback port, a second Launcher start hands
 * its argument over and returns without starting Main.
 */
class SecondInstanceTest {

	static {
		// InstanceManager reads the port once, when it loads
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The port is written to the property before InstanceManager is first used; the probe
			// is closed right away, leaving the port free for the first instance.
			System.setProperty("instance.port", String.valueOf(probe.getLocalPort()));
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@AfterAll
	static void closeInstance() throws Exception {
		// Clearing the listener, closing the static server socket and removing the property leave
		// no bound port or setting behind for later tests.
		InstanceManager.setInstanceListener(null);
		Field field = InstanceManager.class.getDeclaredField("serverSocket");
		field.setAccessible(true);
		((ServerSocket) field.get(null)).close();
		System.clearProperty("instance.port");
	}

	@SuppressWarnings("unchecked")
	private static List<String> pending() throws Exception {
		Field field = InstanceManager.class.getDeclaredField("pending");
		field.setAccessible(true);
		return (List<String>) field.get(null);
	}

	@Test
	void secondStartHandsItsArgumentToTheFirst() throws Exception {
		assertTrue(InstanceManager.registerInstance(false, 0), "the first start takes the port");

		// a start without argument, before the controller listens: "*" waits for the listener
		assertFalse(Launcher.start(new String[0]));
		long until = System.currentTimeMillis() + 5000;
		// The "*" may not be in pending yet when start returns, so the test polls every 10 ms for
		// up to 5 s.
		while (pending().isEmpty() && System.currentTimeMillis() < until) {
			Thread.sleep(10);
		}
		BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		InstanceManager.setInstanceListener(messages::add);
		// poll() without a timeout: setting the listener must deliver the waiting message at once.
		assertEquals("*", messages.poll(), "the waiting message is handed over when the listener is set");

		assertFalse(Launcher.start(new String[] { "ftrn:open=1&ctype=0" }), "the second start does not run Main");
		assertEquals("ftrn:open=1&ctype=0", messages.poll(5, TimeUnit.SECONDS));
		// Nothing else arrives, so "*" is not delivered a second time.
		assertTrue(messages.isEmpty());
	}
}
