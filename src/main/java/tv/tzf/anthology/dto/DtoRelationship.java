/*
 * DtoRelationship is the transfer form of a relationship. It refers to its endpoints only by id,
 * where Relationship holds Item objects. It owns a list of relationship property DTOs.
 */
package tv.tzf.anthology.dto;

import java.util.ArrayList;
import java.util.List;

public class DtoRelationship extends DtoAbstractData {

    private static final long serialVersionUID = 8895605838733429475L;

    private Long fromItemId;

    private Long toItemId;

    /**
     * Created with the object and exposed only as the live list, so properties are added through
     * getProperties.
     */
    private List<DtoRelationshipProperty> properties = new ArrayList<DtoRelationshipProperty>();

    public Long getFromItemId() {
        return fromItemId;
    }

    public void setFromItemId(Long idFromItem) {
        this.fromItemId = idFromItem;
    }

    public Long getToItemId() {
        return toItemId;
    }

    public void setToItemId(Long idToItem) {
        this.toItemId = idToItem;
    }

    public List<DtoRelationshipProperty> getProperties() {
        return properties;
    }

}
