/*
 * Identifies one fixed-size piece of a torrent by infohash and piece index, so request counters
 * can be kept in hash maps.
 */
package tv.tz.torrent.stat;

public class StatKey {
	protected String infohash;
	protected int piece;

	public StatKey() {
	}

	public StatKey(String infohash, int piece) {
		super();
		this.infohash = infohash;
		this.piece = piece;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((infohash == null) ? 0 : infohash.hashCode());
		result = prime * result + piece;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a plain StatKey.
		if (getClass() != obj.getClass())
			return false;
		StatKey other = (StatKey) obj;
		// A null infohash equals only another null infohash.
		if (infohash == null) {
			if (other.infohash != null)
				return false;
		} else if (!infohash.equals(other.infohash))
			return false;
		if (piece != other.piece)
			return false;
		return true;
	}
}
