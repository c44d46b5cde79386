/*
 * DtoItemProperty is an item property DTO that only passes its index on to DtoAbstractProperty.
 */
package tv.tzf.anthology.dto;

public class DtoItemProperty extends DtoAbstractProperty {

    public DtoItemProperty(int index) {
        super(index);
    }

}
