/*
 * Base of property type rows: the display and validation attributes of a property type as nullable
 * fields with accessors, plus getEnumValues, which turns the comma-separated valuesSet into an
 * array. Nothing here checks the attributes against each other, for example that minNumber is at
 * most maxNumber or that defaultValue is one of the listed values.
 */
package tv.tz.client.anthology.type;

import tv.tz.catalog.content.model.TagClassEnum;
import tv.tzf.anthology.type.PropertyTypeEnum;

/**
 * Columns that item and relationship property type rows share. Subclasses keep the id and the
 * column mapping.
 */
public abstract class AbstractPropertyTypeEntity {

	protected String name;

	protected String abbreviation;

	/**
	 * This Boolean wrapper and the ones below may be null, and unboxing a null one in a condition
	 * throws NullPointerException.
	 */
	protected Boolean viewable;

	protected Integer maxNumber;

	protected Integer minNumber;

	protected Boolean readOnly;

	protected String defaultValue;

	protected PropertyTypeEnum type;

	protected String description;

	protected Boolean loadRequired;

	/**
	 * Comma-separated values, read back by getEnumValues.
	 */
	protected String valuesSet;

	protected Integer weight;

	protected TagClassEnum tagClass;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public Boolean getViewable() {
		return viewable;
	}

	public void setViewable(Boolean viewable) {
		this.viewable = viewable;
	}

	public Integer getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(Integer maxNumber) {
		this.maxNumber = maxNumber;
	}

	public Integer getMinNumber() {
		return minNumber;
	}

	public void setMinNumber(Integer minNumber) {
		this.minNumber = minNumber;
	}

	public Boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public PropertyTypeEnum getType() {
		return type;
	}

	public void setType(PropertyTypeEnum type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getLoadRequired() {
		return loadRequired;
	}

	public void setLoadRequired(Boolean loadRequired) {
		this.loadRequired = loadRequired;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public TagClassEnum getTagClass() {
		return tagClass;
	}

	public void setTagClass(TagClassEnum tagClass) {
		this.tagClass = tagClass;
	}

	/**
	 * The values set split at commas; null when there is no values set.
	 */
	public String[] getEnumValues() {
		// Uses plain String.split, which keeps spaces and drops trailing empty parts: "a, b,"
		// gives a and " b" with the leading space, and an empty string gives a single empty
		// element. Each call returns a new array.
		return valuesSet == null ? null : valuesSet.split(",");
	}

	public String getValuesSet() {
		return valuesSet;
	}

	public void setValuesSet(String valuesSet) {
		this.valuesSet = valuesSet;
	}
}
