/*
 * Declares the accessors every stored data record shares: an identifier, a type identifier, a
 * status identifier and an integer weight, all nullable wrappers.
 */
package tv.tz.catalog.persistent.anthology.data;

public interface IAbstractDataEntity<T extends IAbstractPropertyEntity> {

    public Long getId();

    public void setId(Long id);

    public Long getTypeId();

    public void setTypeId(Long typeId);

    public Long getStatusId();

    public void setStatusId(Long statusId);

    public Integer getWeight();

    public void setWeight(Integer weight);
}
