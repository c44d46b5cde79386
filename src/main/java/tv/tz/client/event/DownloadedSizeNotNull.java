/*
 * Event that carries a boxed catalog id, which may be null. The value is set only in the
 * constructor.
 */
package tv.tz.client.event;

public class DownloadedSizeNotNull extends AppEvent {

    private Long catalogId;

    public DownloadedSizeNotNull(Object source, Long catalogId) {
        super(source);
        this.catalogId = catalogId;
    }

    public Long getCatalogId() {
        return catalogId;
    }

}
