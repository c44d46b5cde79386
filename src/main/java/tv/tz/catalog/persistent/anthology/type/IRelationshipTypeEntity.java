/*
 * Describes a relationship type: the shared type fields plus long and short names for each
 * direction, viewable and editable flags, its groups and property types, and the item types at its
 * from and to ends.
 */
package tv.tz.catalog.persistent.anthology.type;

import java.util.List;

public interface IRelationshipTypeEntity extends IAbstractTypeEntity {

    @Override
    public Long getId();

    @Override
    public void setId(Long id);

    public String getNameTo();

    public void setNameTo(String nameTo);


    public String getNameToShort();

    public void setNameToShort(String nameToShort);

    public String getNameFrom();

    public void setNameFrom(String nameFrom);

    public String getNameFromShort();

    public void setNameFromShort(String nameFromShort);

    public Boolean getViewable();

    public void setViewable(Boolean viewable);

    public Boolean getEditable();

    public void setEditable(Boolean editable);

    public List<IItemRelationshipTypeGroupEntity> getRelationshipTypeGroups();

    public void setRelationshipTypeGroups(List<IItemRelationshipTypeGroupEntity> relationshipTypeGroups);

    public List<IRelationshipPropertyTypeEntity> getRelationshipPropertyTypes();

    public void setRelationshipPropertyTypes(List<IRelationshipPropertyTypeEntity> relationshipPropertyTypes);

    /**
     * Each end is an item type entity, which itself holds relationship type groups, so both sides
     * of the model refer to each other.
     */
    public IItemTypeEntity getFromItemType();

    public void setFromItemType(IItemTypeEntity fromItemType);

    public IItemTypeEntity getToItemType();

    public void setToItemType(IItemTypeEntity toItemType);

    /**
     * Symmetry has a getter only, as a primitive boolean; implementations decide how it is
     * derived.
     */
    public boolean isSymetric();

    @Override
    public List<IVisualStyleEntity> getVisualStyles();

    @Override
    public void setVisualStyles(List<IVisualStyleEntity> visualStyles);

}
