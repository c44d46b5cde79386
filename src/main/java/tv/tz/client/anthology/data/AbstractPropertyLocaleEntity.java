/*
 * Base of per-locale value rows, made of plain nullable fields with accessors and linked to their
 * property row only by the propertyId number.
 */
package tv.tz.client.anthology.data;

import tv.tz.catalog.LocaleId;

/**
 * Columns that item and relationship property locale rows share: the locale, its value and the
 * id of the property it belongs to.
 */
public abstract class AbstractPropertyLocaleEntity {

	protected LocaleId localeId;

	protected String value;

	/**
	 * Holds only the id; nothing here checks that such a property exists.
	 */
	protected Long propertyId;

	public LocaleId getLocaleId() {
		return localeId;
	}

	public void setLocaleId(LocaleId localeId) {
		this.localeId = localeId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Long getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(Long propertyId) {
		this.propertyId = propertyId;
	}
}
