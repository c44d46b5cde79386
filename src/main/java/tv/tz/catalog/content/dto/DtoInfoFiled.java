/*
 * Serializable holder for an id, a locale array and a value list.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Wire form of an AbstractInfoField: its id, locales and values.
 */
public class DtoInfoFiled implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String[] locale;
	private List<String> valueSet;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String[] getLocale() {
		return locale;
	}

	/**
	 * The setters store the array and the list as given, without copying, so later changes by the
	 * caller show through.
	 */
	public void setLocale(String[] locale) {
		this.locale = locale;
	}

	public List<String> getValueSet() {
		return valueSet;
	}

	public void setValueSet(List<String> valueSet) {
		this.valueSet = valueSet;
	}
}
