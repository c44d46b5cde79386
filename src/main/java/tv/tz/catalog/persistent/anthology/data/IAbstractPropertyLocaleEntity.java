/*
 * Declares a localized property value: a string tied to a LocaleId and to its owning property's
 * identifier, plus its own identifier.
 */
package tv.tz.catalog.persistent.anthology.data;

import tv.tz.catalog.LocaleId;

public interface IAbstractPropertyLocaleEntity {
    public Long getId();

    public String getValue();

    public void setValue(String value);

    public LocaleId getLocaleId();

    public void setLocaleId(LocaleId id);

    public Long getPropertyId();

    public void setPropertyId(Long id);
}
