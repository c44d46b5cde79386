/*
 * Carries no data beyond its source, so listeners react to its type alone.
 */
package tv.tz.client.event;

/**
 * inner event on TorrentClient starting
 * 
 *
 */
public class StartTorrentClientEvent extends AppEvent {
	private static final long serialVersionUID = -8955050105483567206L;

	public StartTorrentClientEvent(Object source) {
		super(source);
	}

}
