/*
 * Guards a single instance with a loopback ServerSocket: registerInstance binds the port and
 * starts a daemon thread that reads one line per connection and passes it to deliver, while a
 * second process writes its line there with sendMessage. Messages wait in pending until
 * setInstanceListener installs a listener, which then gets them replayed in arrival order. The
 * listener, the queue and the socket are static state guarded by the class lock, and handlers
 * always run outside that lock.
 */
package tv.tz.boot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one running instance: the first start listens on a loopback port, a later start sends its
 * message (a file path, an ftrn: link or "*") there and exits. Messages are handed to the listener
 * once it is set; those that come earlier wait for it.
 */
public class InstanceManager {
	private static final Logger log = LoggerFactory.getLogger(InstanceManager.class);

	/** The loopback port the running instance listens on (setting: -Dinstance.port). */
	public static final int PORT = Integer.getInteger("instance.port", 48621);

	public interface InstanceListener {
		void handleInstanceMessage(String message);
	}

	private static InstanceListener listener;
	private static final List<String> pending = new ArrayList<String>();
	private static ServerSocket serverSocket;

	/**
	 * Becomes the running instance, or returns false when another one holds the port. With
	 * shouldWait it waits up to waitMillis for a closing instance to let go.
	 */
	public static synchronized boolean registerInstance(boolean shouldWait, long waitMillis) {
		// Without shouldWait the deadline is now, so the first failed bind returns false; with
		// 30000 ms the loop retries every 200 ms, about 150 times.
		long until = System.currentTimeMillis() + (shouldWait ? waitMillis : 0);
		while (true) {
			try {
				ServerSocket socket = new ServerSocket();
				socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
				serverSocket = socket;
				// Daemon, so the listener thread never keeps the JVM alive after the client exits.
				Thread thread = new Thread(InstanceManager::accept, "instance-listener");
				thread.setDaemon(true);
				thread.start();
				return true;
			} catch (IOException e) {
				if (System.currentTimeMillis() >= until) {
					return false;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					// An interrupt gives up as if the port were still taken.
					return false;
				}
			}
		}
	}

	/** Hands the message to the running instance. */
	public static void sendMessage(String message) throws IOException {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT);
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
			out.write(message);
			// The newline ends the line that accept reads with readLine.
			out.write('\n');
		}
	}

	private static void accept() {
		ServerSocket socket = serverSocket;
		while (!socket.isClosed()) {
			try (Socket client = socket.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
				// Only the first line of each connection counts; a connection closed before
				// sending any text gives null and is ignored.
				String message = in.readLine();
				if (message != null) {
					deliver(message);
				}
			} catch (IOException e) {
				// An error after the socket has closed is expected and not logged; the loop then
				// ends.
				if (!socket.isClosed()) {
					log.warn("Instance message lost", e);
				}
			}
		}
	}

	static void deliver(String message) {
		InstanceListener target;
		synchronized (InstanceManager.class) {
			target = listener;
			// The check and the enqueue share the lock with setInstanceListener, so a message is
			// either queued before its copy is taken or handed straight to the new listener.
			if (target == null) {
				pending.add(message);
				return;
			}
		}
		target.handleInstanceMessage(message);
	}

	public static void setInstanceListener(InstanceListener instanceListener) {
		List<String> waiting;
		synchronized (InstanceManager.class) {
			listener = instanceListener;
			waiting = new ArrayList<String>(pending);
			pending.clear();
		}
		for (String message : waiting) {
			instanceListener.handleInstanceMessage(message);
		}
	}
}
