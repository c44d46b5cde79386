/*
 * Describes a named group of item property types that belongs to one item type, referenced by
 * identifier, and is tagged with a ContentTypeEnum.
 */
package tv.tz.catalog.persistent.anthology.type;

import java.util.List;

import tv.tz.catalog.content.model.ContentTypeEnum;

public interface IItemPropertyTypeGroupEntity {

    public Long getId();

    public void setId(Long id);

    public String getName();

    public void setName(String name);

    public String getAbbreviation();

    public void setAbbreviation(String abbreviation);

    public Long getItemTypeId();

    public void setItemTypeId(Long itemTypeId);

    public ContentTypeEnum getContentType();

    public void setContentType(ContentTypeEnum contentType) ;

    public List<IItemPropertyTypeEntity> getItemPropertyTypes();

    public void setItemPropertyTypes(List<IItemPropertyTypeEntity> itemPropertyTypes);

    String getDescription();

    void setDescription(String description);

    /**
     * Takes another group as its only argument and returns nothing, so any effect falls on this
     * instance; which fields change is up to the implementation.
     */
    void set(IItemPropertyTypeGroupEntity itemPropertyTypeGroupEntity);
}
