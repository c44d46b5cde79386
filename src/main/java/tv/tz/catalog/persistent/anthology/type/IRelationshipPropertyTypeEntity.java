/*
 * Relationship property type: the shared property type definition plus a reference to its
 * relationship type.
 */
package tv.tz.catalog.persistent.anthology.type;

public interface IRelationshipPropertyTypeEntity extends IAbstractPropertyTypeEntity {

    @Override
    public Long getId();

    @Override
    public void setId(Long id);

    public IRelationshipTypeEntity getRelationshipType();

    public void setRelationshipType(IRelationshipTypeEntity anthologyRelationshipType);
}
