/*
 * Thread-safe FIFO of one session's commands, plus a flag saying whether the queue is submitted to
 * SessionCommandExecutor's pool. The executor reads and sets the flag only while holding this
 * object's monitor.
 */
package tv.tz.catalog.server;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SessionCommandQueue<T> {
	private ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();
	private boolean queued;

	public void putCommand(T command) {
		queue.add(command);
	}

	public T takeCommand() {
		return queue.poll();
	}

	public boolean isQueued() {
		return queued;
	}

	public void setQueued(boolean queued) {
		this.queued = queued;
	}

}
