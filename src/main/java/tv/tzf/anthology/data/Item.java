/*
 * Concrete data record for an item that adds its id, creator and last-updater ids, timestamps and
 * a threshold to the base property handling. copy builds a duplicate with fresh copies of each
 * property's values.
 */
package tv.tzf.anthology.data;

import java.util.Collection;

import tv.tzf.anthology.type.ItemType;

public class Item extends AbstractData<ItemProperty> {
	protected Long    id;
	protected Long    lastUpdatedUserId;
	protected Long    lastUpdatedDate;
	protected Long    createdUserId;
	protected Long    createdDate;
	protected Integer threshold;

	/**
	 * Stamps createdDate with the current time in milliseconds, as do the two constructors below
	 * that call this().
	 */
	public Item() {
		createdDate = System.currentTimeMillis();
	}

	public Item(Long id) {
		this();
		this.id = id;
	}

	public Item(ItemType itemType) {
		this();
		typeId = itemType.getId();
	}

	/**
	 * Copies scalar fields only and does not call this(), so createdDate comes from the source and
	 * no properties are copied.
	 */
	public Item(Item item) {
		setId(item.getId());
		setTypeId(item.getTypeId());
		setStatusId(item.getStatusId());
		setWeight(item.getWeight());
		setCreatedDate(item.getCreatedDate());
		setCreatedUserId(item.getCreatedUserId());
		setLastUpdatedDate(item.getLastUpdatedDate());
		setLastUpdatedUserId(item.getLastUpdatedUserId());
		setThreshold(item.getThreshold());
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getLastUpdatedUserId() {
		return lastUpdatedUserId;
	}

	public void setLastUpdatedUserId(Long lastUpdatedUserId) {
		this.lastUpdatedUserId = lastUpdatedUserId;
	}

	public Long getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Long lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public Long getCreatedUserId() {
		return createdUserId;
	}

	public void setCreatedUserId(Long createdUserId) {
		this.createdUserId = createdUserId;
	}

	public Long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	public Integer getThreshold() {
		return threshold;
	}

	public void setThreshold(Integer threshold) {
		this.threshold = threshold;
	}

	/**
	 * Each copied property keeps its type id and locale values but gets index 0 and no id. So if
	 * the source has two properties of one type with different indexes, addProperty throws on the
	 * copy. setLocales copies array contents, so the copy does not share arrays with the source.
	 */
	public Item copy() {
		Item copy = new Item(this);
		Collection<ItemProperty> properties = getProperties();
		for (ItemProperty itemProperty : properties) {
			ItemProperty copyItemProperty = new ItemProperty(copy, itemProperty.getTypeId());
			copyItemProperty.setLocales(itemProperty.locales);
			copy.addProperty(copyItemProperty);
		}
		return copy;
	}

	@Override
	public String toString() {
		return "Item [id=" + id
				+ ", lastUpdatedUserId=" + lastUpdatedUserId
				+ ", lastUpdatedDate=" + lastUpdatedDate
				+ ", createdUserId=" + createdUserId
				+ ", createdDate=" + createdDate
				+ ", threshold=" + threshold
				+ ", getTypeId()=" + getTypeId()
				+ "]";
	}

}
