/*
 * Mutable settings object: the defaults map is fixed at construction, while the user's settings
 * change through setters. selectedAge is a wrapper and stays null until set.
 */
package tv.tz.client.model;

import java.util.Map;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.persistance.parentalcontrol.model.ContentTypeRatings;

/**
 * The user's parental control settings together with the rating defaults from parentcontrol.xml.
 * A new model is disabled, with no pin code, e-mail or age, and hides unrated content.
 */
public class ParentalControlModel {

	private final Map<ContentTypeEnum, ContentTypeRatings> model;

	private boolean enabled;

	private String pinCode;

	private String email;

	/**
	 * Null means no age has been chosen; unboxing it without a check would throw.
	 */
	private Integer selectedAge;

	private boolean showUnknownRates;

	public ParentalControlModel(Map<ContentTypeEnum, ContentTypeRatings> defaultSettings) {
		// Stores the caller's map itself rather than a copy, so any change to it, made directly or
		// through getModel, alters these defaults.
		this.model = defaultSettings;
	}

	/**
	 * The rating defaults per content type, as given to the constructor.
	 */
	public Map<ContentTypeEnum, ContentTypeRatings> getModel() {
		return model;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getSelectedAge() {
		return selectedAge;
	}

	public void setSelectedAge(Integer selectedAge) {
		this.selectedAge = selectedAge;
	}

	public boolean isShowUnknownRates() {
		return showUnknownRates;
	}

	public void setShowUnknownRates(boolean showUnknownRates) {
		this.showUnknownRates = showUnknownRates;
	}

}
