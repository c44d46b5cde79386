/*
 * Base class for a typed property whose value is stored per locale, in an array indexed by locale
 * ordinal. The default-locale slot backs the plain getValue and setValue, and the typed readers
 * parse that slot.
 */
package tv.tzf.anthology.data;

import tv.tz.catalog.LocaleId;
import tv.tzf.anthology.model.Identifiable;

public abstract class AbstractProperty<T extends AbstractData> implements Identifiable {
	public static final String TYPE_ID = "type_id";
	public static final String INDEX   = "index";

	protected Long             id;
	protected Long             typeId;
	protected Integer          index;
	protected Identifiable     owner;
	protected String[]         locales;

	public AbstractProperty(int index) {
		this.index = index;
		locales = new String[LocaleId.values().length];
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public abstract Long getDataId();

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public T getOwner() {
		return (T) owner;
	}

	public void setOwner(T owner) {
		this.owner = owner;
	}

	/**
	 * Copies as many entries as this array holds, so the source array must be at least as long.
	 */
	public void update(AbstractProperty property) {
		setIndex(property.getIndex());
		System.arraycopy(property.locales, 0, locales, 0, locales.length);
	}

	public boolean isSameProperty(AbstractProperty other) {
		if (typeId.equals(other.typeId) && index.equals(other.index)) { return true; }
		return false;
	}

	@Override
	public String toString() {
		return "AbstractProperty [typeId=" + typeId + ", index=" + index + ", owner=" + owner + "]";
	}

	public String[] getLocales() {
		return locales;
	}

	/**
	 * Copies entries into the existing array rather than keeping the argument; a longer argument
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setLocales(String[] locales) {
		System.arraycopy(locales,0, this.locales, 0, locales.length);
	}

	public String getValue() {
		return getLocales()[LocaleId.DEFAULT_LOCALE];
	}

	public void setValue(String value) {
		getLocales()[LocaleId.DEFAULT_LOCALE] = value;
	}

	public void setValue(String value, LocaleId localeId) {
		getLocales()[localeId.ordinal()] = value;
	}

	public String getValue(LocaleId localeId) {
		return getLocales()[localeId.ordinal()];
	}

	/**
	 * After clear, locales is null, so every value getter and setter throws NullPointerException.
	 */
	public void clear() {
		owner = null;
		locales = null;
	}

	/**
	 * Returns -1 for a missing or non-numeric value, since parseInt(null) also throws
	 * NumberFormatException; a stored "-1" looks the same.
	 */
	public int getIntegerValue() {
		try {
			return Integer.parseInt(getLocales()[LocaleId.DEFAULT_LOCALE]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public Long getLongValue() {
		try {
			return Long.parseLong(getLocales()[LocaleId.DEFAULT_LOCALE]);
		} catch (NumberFormatException e) {
			return -1L;
		}
	}

	/**
	 * True only for "true" in any letter case; null or any other text gives false.
	 */
	public boolean getBooleanValue() {
		return Boolean.valueOf(getLocales()[LocaleId.DEFAULT_LOCALE]);
	}

}
