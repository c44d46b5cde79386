/*
 * Counts how often one StatKey is requested and when it was created and last hit, in milliseconds;
 * hit() updates both under the element's lock.
 */
package tv.tz.torrent.stat;

public class StatElement implements Comparable<StatElement>{
	private StatKey key;
	private long lastUsed;
	private long created;
	private int hitCount;

	public StatElement(StatKey key){
		super();
		this.key = key;
		this.created = System.currentTimeMillis();
	}
	
	public StatKey getKey() {
		return key;
	}
	public long getLastUsed() {
		return lastUsed;
	}
	public int getHitCount() {
		return hitCount;
	}
	public synchronized void hit(){
		hitCount++;
		lastUsed = System.currentTimeMillis();
	}
	/**
	 * Sorts by descending hit count, so an element with 7 hits comes before one with 3.
	 */
	@Override
	public int compareTo(StatElement o) {
		return o.getHitCount() - getHitCount();
	}
	public long getCreated() {
		return created;
	}
}
