/*
 * Base of type rows: names, description and the memory flag as nullable fields with accessors.
 */
package tv.tz.client.anthology.type;

/**
 * Columns that item type and relationship type rows share: names, description and the
 * memory-enabled flag. Subclasses keep the id, the visual styles and the column mapping.
 */
public abstract class AbstractTypeEntity {

	protected String name;

	protected String abbreviation;

	protected String description;

	protected Boolean memoryEnabled;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the wrapper, so a type whose flag was never set gives null, and testing that result
	 * directly in a condition throws NullPointerException.
	 */
	public Boolean isMemoryEnabled() {
		return memoryEnabled;
	}

	public void setMemoryEnabled(Boolean memoryEnabled) {
		this.memoryEnabled = memoryEnabled;
	}
}
