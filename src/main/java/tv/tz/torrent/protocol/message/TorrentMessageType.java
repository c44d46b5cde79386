/*
 * Maps each peer message type to its one-byte wire id. KEEP_ALIVE's -1 is never written, because a
 * keep-alive has no id byte. Ids 0..8 sit in declaration order right after KEEP_ALIVE, which get
 * relies on.
 */
package tv.tz.torrent.protocol.message;

public enum TorrentMessageType {
	KEEP_ALIVE (-1),
	CHOKE (0),
	UNCHOKE (1),
	INTERESTED (2),
	NOT_INTERESTED (3),
	HAVE (4),
	BITFIELD (5),
	REQUEST (6),
	PIECE (7),
	CANCEL (8),
	EXTENDED (20);
	
	private int id;
	
	private TorrentMessageType(int id) {
		this.id = id;
	}

	/**
	 * Compares the id with the char's numeric value.
	 */
	public boolean equals(char c) {
		if (this.id == c) return true;
		return false;
	}
	
	public byte getTypeByte(){
		return (byte)id;
	}
	
	/**
	 * Adds one so that id maps to ordinal: id 0 becomes index 1, CHOKE, and id 8 becomes index 9,
	 * CANCEL. Id 20 is matched first, and ids 9..19 or above 20 return null.
	 */
	public static TorrentMessageType get(char c) {
		if (c == EXTENDED.id) return EXTENDED;
		c += 1;
		if (c < KEEP_ALIVE.id || c > CANCEL.id + 1) 
			return null;
		return TorrentMessageType.values()[c];
	}
}
