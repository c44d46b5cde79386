/*
 * Relationship property record: adds its own identifier and a setter for the owning relationship's
 * identifier, read-only in the base.
 */
package tv.tz.catalog.persistent.anthology.data;

public interface IRelationshipPropertyEntity extends IAbstractPropertyEntity<IAbstractDataEntity> {

    public Long getId();

    public void setId(Long id);

    @Override
    public Long getDataId();

    public void setDataId(Long relationship);
}
