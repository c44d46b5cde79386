/*
 * Event with no payload beyond its source, so listeners react to its type alone.
 */
package tv.tz.client.event;

public class DownloadsModelChanged extends AppEvent {
    
    private static final long serialVersionUID = -1353530365587572949L;

    public DownloadsModelChanged(Object source) {
        super(source);
    }

}
