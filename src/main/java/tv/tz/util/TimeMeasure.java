/*
 * Keeps a start time, reset, and a latest time, last, in milliseconds. getTime is their difference
 * and changes only after update or updateAndGetTime. reset() restarts both.
 */
package tv.tz.util;

public class TimeMeasure {
	protected long reset = 0;
	protected long last = 0;

	public TimeMeasure() {
		reset = last = System.currentTimeMillis();
	}

	public long updateAndGetTime() {
		last = System.currentTimeMillis();
		return last - reset;
	}

	public void update() {
		last = System.currentTimeMillis();
	}

	public long getTime() {
		return last - reset;
	}

	public long getReset() {
		return reset;
	}

	public long getLast() {
		return last;
	}

	public void reset() {
		reset = System.currentTimeMillis();
		last = reset;
	}
}
