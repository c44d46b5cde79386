/*
 * Catalog event that pairs a MiniAnthologyModel with a CatalogModel. The catalog model is passed
 * to the CatalogEvent constructor and also kept in a local field.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.model.catalog.CatalogModel;

public class DeleteFromFavoritesEvent  extends CatalogEvent {
    
    private static final long serialVersionUID = -2293159421836023561L;

    private MiniAnthologyModel contentInfo;
    
    private CatalogModel catalogModel;
    
    public DeleteFromFavoritesEvent(Object source, MiniAnthologyModel contentInfo, CatalogModel catalogModel) {
        super(source, catalogModel);
        this.contentInfo = contentInfo;
        this.catalogModel = catalogModel;
    }
    
    public MiniAnthologyModel getContentInfo() {
        return contentInfo;
    }
    
    /**
     * Overrides the inherited getter to return the locally stored reference, which is the same
     * object the constructor passed to super.
     */
    @Override
    public CatalogModel getCatalogModel() {
        return catalogModel;
    }

}
