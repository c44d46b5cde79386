/*
 * Base for accessors that each bind to one item property type, which subclasses look up in the
 * injected TypeModel and pass to init. getProperty wraps a new ItemProperty, tagged with that
 * type's id and the given locales, in a one-element list. init must run first, or createProperty
 * fails on the null type.
 */
package tv.tzf.anthology.common.accessors;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemPropertyType;

public abstract class AbstractPropertyAccessor {

    protected  ItemPropertyType itemPropertyType;
     
    @Inject
    protected TypeModel typeModel;

    public void init(ItemPropertyType itemPropertyType){
        
        this.itemPropertyType = itemPropertyType;
         
    }
     
    public ItemPropertyType getItemPropertyType() {
        return itemPropertyType;
    }
     
    protected  ItemProperty createProperty() {
        ItemProperty itemProperty = new ItemProperty();
        itemProperty.setTypeId(getItemPropertyType().getId());
        return itemProperty;
    }
    public  abstract String getTypeName();

    public abstract String getTypeName(int contentType);

    public Collection<ItemProperty> getProperty(String[] locales) {
        ArrayList<ItemProperty> result = new ArrayList<ItemProperty>(1);
        ItemProperty itemProperty = createProperty();
        itemProperty.setLocales(locales);
        result.add(itemProperty);
        return result;
    }
}
