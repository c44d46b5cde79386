/*
 * Holds one relation-type filter field: candidate items keyed by item id, the ids the user picked,
 * and an enabled flag. Display code gets item names through getStringValuesMap or getValueSet,
 * which sort the items by weight and read each item's NAME property. QualityPropertyHelper writes
 * getId, the selected ids and the flag into the saved preference string.
 */
package tv.tz.client.content.filter.preferred;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.filter.AbstractTypeInterface;
import tv.tz.catalog.content.filter.TypesEnum;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

public class PreferredInfoField extends AbstractInfoField
{
    //map creates order
    private Map<Long, Item> values = new LinkedHashMap<>();
    private List<Long> selectedValues = new ArrayList<>();

    private Boolean isEnabled;

    /**
     * relConstarinId becomes the field id, which later keys this field's entry in the saved
     * string.
     */
    public PreferredInfoField(Long relConstarinId, String nameRu, AbstractTypeInterface abstractTypeInterface)
    {
        super(relConstarinId, TypesEnum.RELATION_TYPE, nameRu, abstractTypeInterface);
    }

    public Map<Long, Item> getValuesMap() {
        return values;
    }

    /**
     * Builds a fresh map from id to name in weight order, so the insertion order of values does
     * not decide the display order here.
     */
    public Map<Long, String> getStringValuesMap() {
        Collection<Item> items = values.values();
        List<Item> sortItemsByWeight = AnthologyTools.sortItemsByWeight(items);
        Map<Long, String> valueMap = new LinkedHashMap<>();
        for (Item sortedItem : sortItemsByWeight)
        {
           String namePropertyValue = getNamePropertyValue(sortedItem);
            valueMap.put(sortedItem.getId(), namePropertyValue);
        }
        
        return valueMap;
    }

    /**
     * Assumes the item has a NAME property and returns its value as stored.
     */
    public String getNamePropertyValue(Item item) {
        ItemProperty property = item.getProperty(ItemPropertyTypeEnum.NAME.getId());
        String value = property.getValue();
        return value;
    }

    public List<String> getValueSet() {
        return new ArrayList<String>(getStringValuesMap().values());
    }

    public void setValues(Map<Long, Item> values){
        this.values = values;
    }

    public void addValue(Long itemId, Item value){
        values.put(itemId, value);
    }

    public void addSelectedValue(Long itemId)
    {
        selectedValues.add(itemId);
    }

    /**
     * Keeps the given list itself, so later addSelectedValue calls add to the caller's list;
     * duplicates are not filtered.
     */
    public void setSelectedValue(List<Long> list)
    {
        selectedValues = list;
    }

    public List<Long> getSelectedValues(){
        return selectedValues;
    }

    /**
     * Null until set. getStrinValues then saves it as the text null, which reads back as false.
     */
    public Boolean getIsEnabled()
    {
        return isEnabled;
    }

    public void setIsEnabled(Boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }

}
