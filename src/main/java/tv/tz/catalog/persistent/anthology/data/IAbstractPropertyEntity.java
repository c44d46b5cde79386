/*
 * Declares what every property record exposes: the identifier of its owning data record (getter
 * only at this level), a type identifier and an index.
 */
package tv.tz.catalog.persistent.anthology.data;

public interface IAbstractPropertyEntity<T extends IAbstractDataEntity> {

    public Long getDataId();

    public Long getTypeId();

    public void setTypeId(Long typeId);

    public Integer getIndex();

    public void setIndex(Integer index);

}
