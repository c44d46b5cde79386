/*
 * Describes a named group of relationship types that, unlike the property type group, holds its
 * item type as an entity rather than an identifier.
 */
package tv.tz.catalog.persistent.anthology.type;

import java.util.List;

public interface IItemRelationshipTypeGroupEntity {

    public Long getId();

    public void setId(Long id);

    public String getName();

    public String getAbbreviation();

    public void setAbbreviation(String abbreviation);

    public void setName(String name);

    public IItemTypeEntity getItemType();

    public void setItemType(IItemTypeEntity itemType);

    public List<IRelationshipTypeEntity> getRelationshipTypes();

    public void setRelationshipTypes(List<IRelationshipTypeEntity> anthologyRelationshipTypes);

    public String getDescription();

    public void setDescription(String description);

    /**
     * Same shape as the property group's set method: another group in, nothing returned.
     */
    void set(IItemRelationshipTypeGroupEntity copyFrom);
}
