/*
 * Parses the arguments, claims the single instance through InstanceManager, and either forwards
 * its message to the running client or runs Main itself.
 */
package tv.tz.boot;

import java.util.ArrayList;
import java.util.List;

import tv.tz.client.Main;

/**
 * Starts the client: one instance only. A second start hands its first argument (or "*", which
 * raises the window) to the running one and exits. --shouldWait (used by a restart) waits for the
 * old instance to close first.
 */
public class Launcher {
	static final String SHOULD_WAIT = "--shouldWait";

	public static void main(String[] args) throws Exception {
		if (!start(args)) {
			System.exit(0);
		}
	}

	/** Returns false when another instance took the message. */
	static boolean start(String[] args) throws Exception {
		List<String> rest = new ArrayList<String>();
		boolean shouldWait = false;
		for (String arg : args) {
			if (SHOULD_WAIT.equals(arg)) {
				shouldWait = true;
			} else {
				rest.add(arg);
			}
		}
		// --shouldWait is dropped wherever it stands; e.g. args [--shouldWait, x] give message x,
		// and no arguments give "*".
		String message = rest.isEmpty() ? "*" : rest.get(0);
		if (!InstanceManager.registerInstance(shouldWait, 30000)) {
			InstanceManager.sendMessage(message);
			return false;
		}
		if (!rest.isEmpty()) {
			// Its own argument waits in the queue until the client sets a listener; "*" is never
			// delivered to itself.
			InstanceManager.deliver(message);
		}
		new Main().run();
		return true;
	}
}
