/*
 * Processes every item of an iterator on threadCount new threads and blocks the caller until all
 * have finished. Each worker takes the next item under the MultiThreadIterator monitor and calls
 * its callback outside it, so each item is handed out once while processing runs in parallel. The
 * callback is either one instance shared by all threads, which must tolerate concurrent calls, or
 * one per thread made by the factory and passed back to destroy when that thread ends.
 */
package tv.tz.util;

import java.util.Iterator;

public class MultiThreadIterator<T> {

	public interface IteratorCallback<T> {
		void process(T item);
	}

	public interface IteratorCallbackFactory<T> {
		IteratorCallback<T> create();

		void destroy(IteratorCallback<T> icb);
	}

	private final int threadCount;
	private final IteratorCallbackFactory<T> callbackFactory;
	/**
	 * Number of workers still running in the current iterate call; the caller waits until it
	 * reaches 0.
	 */
	private int lockCount;
	private final IteratorCallback<T> callback;

	public MultiThreadIterator(int threadCount, IteratorCallbackFactory<T> callbackFactory) {
		this.threadCount = threadCount;
		this.callbackFactory = callbackFactory;
		this.callback = null;
	}

	public MultiThreadIterator(int threadCount, IteratorCallback<T> callback) {
		this.threadCount = threadCount;
		this.callback = callback;
		this.callbackFactory = null;
	}

	public void iterate(Iterable<T> iterable) {
		final Iterator<T> iterator = iterable.iterator();
		iterate(iterator);
	}

	public void iterate(final Iterator<T> iterator) {
		// Set before any thread starts, so every worker's decrement is counted; with threadCount 0
		// no thread starts and iterate returns at once.
		lockCount = threadCount;
		for (int i = 0; i < threadCount; i++) {
			final IteratorCallback<T> callback;
			if (callbackFactory != null) {
				callback = callbackFactory.create();
			} else {
				callback = this.callback;
			}
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
					for (;;) {
						T next;
						synchronized (MultiThreadIterator.this) {
							if (!iterator.hasNext())
								break;
							next = iterator.next();
						}
						// If process throws, this worker stops while the others keep draining the
						// iterator; the finally block still does the count-down.
						callback.process(next);
					}
					} finally {
					if (callbackFactory != null) {
						callbackFactory.destroy(callback);
					}
					synchronized (MultiThreadIterator.this) {
						lockCount--;
						MultiThreadIterator.this.notifyAll();
					}
					}
				}
			};
			t.start();
		}

		// wait until all worker threads have finished
		synchronized (this) {
			// The loop re-checks the count after each wake-up and keeps waiting after an
			// interrupt.
			while (lockCount > 0) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}

	}

}
