/*
 * Event carrying a single infohash string; it is set once in the constructor and has no setter,
 * although the field is not final.
 */
package tv.tz.client.event;

public class PieceBlockCompleted extends AppEvent {

	private static final long serialVersionUID = 5039672261104714381L;

	private String infohash;

	public PieceBlockCompleted(Object source, String infohash) {
		super(source);
		this.infohash = infohash;
	}

	public String getInfohash() {
		return infohash;
	}

}
