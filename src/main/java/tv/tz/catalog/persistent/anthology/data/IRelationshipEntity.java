/*
 * Describes a relationship record, a data entity linking two items through the identifiers of its
 * from item and its to item.
 */
package tv.tz.catalog.persistent.anthology.data;

public interface IRelationshipEntity extends IAbstractDataEntity<IAbstractPropertyEntity> {

    @Override
    public Long getId();

    @Override
    public void setId(Long id);

    public Long getFromItem();

    public void setFromItem(Long fromItem);

    public Long getToItem();

    public void setToItem(Long toItem);
}
