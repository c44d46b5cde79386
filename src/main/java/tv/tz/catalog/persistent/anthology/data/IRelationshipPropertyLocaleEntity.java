/*
 * Localized relationship property value; adds the identifier setter absent from the base
 * interface.
 */
package tv.tz.catalog.persistent.anthology.data;

public interface IRelationshipPropertyLocaleEntity extends IAbstractPropertyLocaleEntity {
    @Override
    public Long getId();

    public void setId(Long id);
}
