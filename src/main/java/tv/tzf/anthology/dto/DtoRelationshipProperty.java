/*
 * DtoRelationshipProperty is a relationship property DTO that only passes its index on to
 * DtoAbstractProperty.
 */
package tv.tzf.anthology.dto;

public class DtoRelationshipProperty extends DtoAbstractProperty {

    public DtoRelationshipProperty(int index) {
        super(index);
    }

}
