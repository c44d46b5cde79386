/*
 * Describes an item type: the shared type fields plus a primary relationship type, the collections
 * it belongs to, its property and relationship type groups, a virtual flag and a display template
 * string.
 */
package tv.tz.catalog.persistent.anthology.type;

import java.util.List;

public interface IItemTypeEntity extends IAbstractTypeEntity {

    @Override
    public Long getId();

    @Override
    public void setId(Long id);

    /**
     * Item types and relationship types reference each other here and in IRelationshipTypeEntity,
     * so code walking these graphs can loop back to where it started.
     */
    public IRelationshipTypeEntity getPrimaryRelationshipType();

    public void setPrimaryRelationshipType(IRelationshipTypeEntity primaryRelationshipType);

    public List<IAnthologyCollectionEntity> getCollections();

    public void setCollections(List<IAnthologyCollectionEntity> anthologyCollections);

    public List<IItemPropertyTypeGroupEntity> getItemPropertyTypeGroups();

    public void setItemPropertyTypeGroups(List<IItemPropertyTypeGroupEntity> itemPropertyTypeGroups);

    public List<IItemRelationshipTypeGroupEntity> getRelationshipTypeGroups();

    public void setRelationshipTypeGroups(List<IItemRelationshipTypeGroupEntity> relationshipTypeGroups);

    public Boolean getVirtual();

    public void setVirtual(Boolean virtual);

    @Override
    public List<IVisualStyleEntity> getVisualStyles();

    @Override
    public void setVisualStyles(List<IVisualStyleEntity> visualStyles);

    public String getDisplayTemplate();

    public void setDisplayTemplate(String displayTemplate);

}
