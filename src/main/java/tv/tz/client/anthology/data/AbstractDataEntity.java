/*
 * Base of client-side data rows: type, status and weight are nullable wrappers with plain
 * accessors, and all three start null until set.
 */
package tv.tz.client.anthology.data;

import tv.tz.catalog.persistent.anthology.data.IAbstractPropertyEntity;

/**
 * Columns that item and relationship rows share: type, status and weight. Subclasses keep the id
 * and the column mapping.
 */
public abstract class AbstractDataEntity<T extends IAbstractPropertyEntity> {

	protected Long typeId;

	protected Long statusId;

	/**
	 * An Integer wrapper, so an unset weight is null rather than 0, and unboxing it without a
	 * check would throw.
	 */
	protected Integer weight;

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public Long getStatusId() {
		return statusId;
	}

	public void setStatusId(Long statusId) {
		this.statusId = statusId;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}
}
