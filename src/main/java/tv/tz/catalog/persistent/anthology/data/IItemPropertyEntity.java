/*
 * Item property record: adds its own identifier and makes the owning item identifier settable,
 * which the base only reads.
 */
package tv.tz.catalog.persistent.anthology.data;

public interface IItemPropertyEntity extends IAbstractPropertyEntity<IAbstractDataEntity> {

    public Long getId();

    public void setId(Long id);

    public void setDataId(Long item);

    @Override
    public Long getDataId();
}
