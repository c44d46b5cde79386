/*
 * Base class for data records that hold typed properties in a multi-valued map keyed by property
 * type id, plus type, status and weight. addProperty rejects duplicates and makes this record the
 * owner. Lookup, removal and update search the list stored for a type id. Records sort by weight.
 */
package tv.tzf.anthology.data;

import java.util.Collection;
import java.util.Iterator;

import tv.tz.catalog.MultiValueHashMap;
import tv.tzf.anthology.model.Identifiable;

public abstract class AbstractData<T extends AbstractProperty> implements Identifiable, Comparable<AbstractData> {
	public static final String                   STATUS_ID         = "status_id";
	public static final String                   ID                = "id";
	public static final String                   TYPE_ID           = "type_id";
	public static final String                   LAST_UPDATED_DATE = "last_updated_date";
	public static final String                   CREATED_DATE      = "created_date";
	protected Long                               typeId;
	protected Long                               statusId;
	protected Integer                            weight            = 0;

	protected MultiValueHashMap<Long, T> properties;

	public AbstractData() {
	}

	public AbstractData(Long typeId) {
		this();
		this.typeId = typeId;
	}

	@Override
	public abstract Long getId();

	@Override
	public abstract void setId(Long id);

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

	/**
	 * Created lazily, and created again after clear drops it.
	 */
	public MultiValueHashMap<Long, T> getPropertiesMap() {
		if (properties == null) {
			properties = new MultiValueHashMap<Long, T>();
		}
		return properties;
	}

	/**
	 * A duplicate is a stored property with the same type id and index; it throws before anything
	 * is stored.
	 */
	public void addProperty(T property) {
		Collection<T> values = getPropertiesMap().values(property.getTypeId());
		for (T t : values) {
			if (t.isSameProperty(property)) {
				throw new RuntimeException("Duplicate property " + property);
			}
		}
		getPropertiesMap().put(property.getTypeId(), property);
		property.setOwner(this);
	}

	/**
	 * Matches by id, so stored properties of that type need non-null ids. Returns the removed
	 * property, or null if none matches.
	 */
	public T removeProperty(T property) {
		Collection<T> values = getPropertiesMap().values(property.getTypeId());
		for (Iterator<T> i = values.iterator(); i.hasNext();) {
			T next = i.next();
			if (next.getId().equals(property.getId())) {
				i.remove();
				return next;
			}

		}
		return null;
	}

	/**
	 * Copies index and locales into the stored property with the same id; if none matches, nothing
	 * changes.
	 */
	public void updateProperty(T property) {
		Collection<T> values = getPropertiesMap().values(property.getTypeId());
		for (Iterator<T> i = values.iterator(); i.hasNext();) {
			T next = i.next();
			if (next.getId().equals(property.getId())) {
				next.update(property);
				return;
			}
		}
	}

	public Collection<T> getProperties(Long propertyTypeId) {
		return getPropertiesMap().values(propertyTypeId);
	}

	/**
	 * Returns null for none and the value for one, and throws for several, e.g. indexes 0 and 1
	 * under one type.
	 */
	public T getProperty(Long propertyTypeId) {
		Collection<T> properties = getPropertiesMap().values(propertyTypeId);
		if (properties == null || properties.isEmpty()) {
			return null;
		}
		if (properties.size() > 1) { throw new RuntimeException(
				"Unobvious select one value from multy values"); }
		return properties.iterator().next();
	}

	public void removeAllProperties() {
		getPropertiesMap().clear();
	}

	public Collection<T> getProperties() {
		return getPropertiesMap().values();
	}

	public void addProperties(Collection<T> properties) {
		for (T property : properties) {
			addProperty(property);
		}
	}

	/**
	 * Each property's clear nulls its owner and locales before the map is dropped.
	 */
	public void clear() {
		if (properties != null) {
			for (T property : properties.values()) {
				property.clear();
			}
			properties.clear();
			properties = null;
		}
	}

	/**
	 * Compares weights only; both must be non-null, which holds unless setWeight received null.
	 */
	@Override
	public int compareTo(AbstractData o) {
		return weight.compareTo(o.weight);
	}

	@Override
	public String toString() {
		return "AbstractData [typeId=" + typeId + ", statusId=" + statusId + "]";
	}

}
