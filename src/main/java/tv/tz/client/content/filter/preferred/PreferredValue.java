/*
 * Holds the parsed preferences for one content type. For each relationship type constraint id, the
 * preferred item ids go in values and the enabled flag goes in enabled. QualityPropertyHelper
 * builds one of these per content type while reading the saved string.
 */
package tv.tz.client.content.filter.preferred;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentTypeEnum;

public class PreferredValue
{
    private ContentTypeEnum contentType;
    private MultiValueHashMap<Long, Long> values;
    private MultiValueHashMap<Long, Boolean> enabled;
    
    
    /**
     * create values
     */
    public PreferredValue()
    {
        // Both maps are built here, so every constructor leaves them ready for the add methods.
        values = new MultiValueHashMap<Long, Long>(MultiValueHashMap.LINKEDLIST_FACTORY);
        enabled = new MultiValueHashMap<Long, Boolean>(MultiValueHashMap.SET_FACTORY);
    }
    
    
    public PreferredValue(ContentTypeEnum aContentType)
    {
        this();
        setContentType(aContentType);
    }
    
    /**
     * from save
     * @param contentType
     */
    public PreferredValue(Integer contentType)
    {
        this();
        // The number is the enum ordinal written by QualityPropertyHelper.getStrinValues, e.g. 2
        // selects ContentTypeEnum.values()[2]. A number out of range throws
        // ArrayIndexOutOfBoundsException, and null throws NullPointerException on unboxing.
        setContentType(ContentTypeEnum.values()[contentType]);
    }

    public void addPreferredValue(Long relationshipTypeConstrainId, Long itemId)
    {
        getValues().put(relationshipTypeConstrainId, itemId);
    }

    public ContentTypeEnum getContentType()
    {
        return contentType;
    }

    public void setContentType(ContentTypeEnum contentType)
    {
        this.contentType = contentType;
    }

    public MultiValueHashMap<Long, Long> getValues()
    {
        return values;
    }

    public MultiValueHashMap<Long, Boolean> getEnabled()
    {
        return enabled;
    }
    
    public void addPreferredBooleanValue(Long relationshipTypeConstrainId, Boolean enabled)
    {
        getEnabled().put(relationshipTypeConstrainId, enabled);
    }

}
