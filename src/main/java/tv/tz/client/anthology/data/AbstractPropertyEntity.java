/*
 * Base of client-side property rows: the index must be given at construction, while the property
 * type is set later and stays null until then.
 */
package tv.tz.client.anthology.data;

import tv.tz.catalog.persistent.anthology.data.IAbstractDataEntity;

/**
 * Columns that item and relationship property rows share: the property type and the index of the
 * value among properties of that type.
 */
public abstract class AbstractPropertyEntity<T extends IAbstractDataEntity> {

	protected Long typeId;

	protected Integer index;

	/**
	 * The int is boxed, so a new entity never has a null index, though setIndex can set one later.
	 */
	public AbstractPropertyEntity(int index) {
		this.index = index;
	}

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
}
