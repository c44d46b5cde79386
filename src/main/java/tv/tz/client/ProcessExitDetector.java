/*
 * Blocks on Process.waitFor in a daemon thread, then calls each registered listener once, in the
 * order they were added, on that same thread; an interrupt ends the wait without calling any
 * listener.
 */
package tv.tz.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Waits in its own thread for a process to exit, then tells the listeners.
 */
public class ProcessExitDetector extends Thread {
	private final Process process;
	/**
	 * Copy-on-write, so listeners can be added from another thread while run iterates; a listener
	 * added after the loop has passed is never called.
	 */
	private final List<ProcessListener> listeners = new CopyOnWriteArrayList<ProcessListener>();

	public ProcessExitDetector(Process process) {
		this.process = process;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			process.waitFor();
			for (ProcessListener listener : listeners) {
				listener.processFinished(process);
			}
		} catch (InterruptedException e) {
			// stopped watching
		}
	}

	public void addProcessListener(ProcessListener listener) {
		listeners.add(listener);
	}
}
