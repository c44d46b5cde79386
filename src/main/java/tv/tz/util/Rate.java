/*
 * Measures byte throughput. add sums bytes and moves last to now, and getRate divides the sum by
 * the span from reset to last.
 */
package tv.tz.util;

public class Rate extends TimeMeasure implements Comparable<Rate> {
	private long bytes = 0;

	public synchronized void add(long count) {
		bytes += count;
		if (reset == 0)
			reset = System.currentTimeMillis();
		last = System.currentTimeMillis();
	}

	// bytes per second
	public synchronized long getRate() {
		if ((last - reset) == 0)
			return 0;
		// For example, 5000 bytes over 2000 ms give 5000 * 1000 / 2000 = 2500 bytes per second; an
		// empty span returns 0 above.
		return (bytes * 1000L) / (last - reset);
	}

	@Override
	public synchronized void reset() {
		super.reset();
		bytes = 0;
	}

	@Override
	public int compareTo(Rate b) {
		if (getRate() > b.getRate())
			return 1;
		if (getRate() < b.getRate())
			return -1;
		return 0;
	}


	public long getBytes() {
		return bytes;
	}

}
