/*
 * Event that carries a CategoryTypeEnum and a boxed Long named idChanal. Neither field has a
 * setter, so both keep their constructor values.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.model.CategoryTypeEnum;

public class IptvCategorySelectEvent extends AppEvent {
    
    private Long idChanal;
    private CategoryTypeEnum type;
    
    public Long getIdChanal() {
        return idChanal;
    }
    
    public CategoryTypeEnum getType() {
        return type;
    }

    /**
     * Takes the type before the id, the reverse of the order in which the fields are declared.
     */
    public IptvCategorySelectEvent(Object source, CategoryTypeEnum type,Long idChanal) {
        super(source);
        this.type = type;
        this.idChanal = idChanal;
    }

}
