/*
 * Localized item property value; adds the setter for the identifier the base only reads.
 */
package tv.tz.catalog.persistent.anthology.data;

public interface IItemPropertyLocaleEntity extends IAbstractPropertyLocaleEntity {

    @Override
    public Long getId();

    public void setId(Long id);
}
