/*
 * RelationshipProperty holds one property value of a Relationship and stores its text in the
 * default-locale slot of the inherited locale array. One constructor makes a new value at index 0,
 * and the other copies id, owner, index and type from an existing property and takes a new value.
 * Both trim the value and keep null as null.
 */
package tv.tzf.anthology.data;

import tv.tz.catalog.LocaleId;
import tv.tzf.anthology.model.IdentifiableImpl;

public class RelationshipProperty extends AbstractProperty<Relationship> {

	public RelationshipProperty(int index) {
		super(index);
	}

	public RelationshipProperty(Relationship relationship, Long typeId, String value) {
		super(0);
		this.owner = relationship;
		this.typeId = typeId;
		if (value != null) {
			this.getLocales()[LocaleId.DEFAULT_LOCALE] = value.trim();
		} else {
			this.getLocales()[LocaleId.DEFAULT_LOCALE] = null;
		}
	}

	/**
	 * Takes everything but the value from the source, so the copy keeps the source's identity and
	 * position.
	 */
	public RelationshipProperty(RelationshipProperty relationshipProperty, String newValue) {
		super(relationshipProperty.index);
		this.id = relationshipProperty.id;
		this.owner = relationshipProperty.owner;

		this.typeId = relationshipProperty.typeId;
		if (newValue != null) {
			this.getLocales()[LocaleId.DEFAULT_LOCALE] = newValue.trim();
		} else {
			this.getLocales()[LocaleId.DEFAULT_LOCALE] = null;
		}
	}

    /**
     * Reports the owner's id as the data id, or null when there is no owner.
     */
    @Override
    public Long getDataId() {
        return owner == null ? null : owner.getId();
    }

    public Long getRelationshipId() {
    	return owner == null ? null : owner.getId();
    }

    /**
     * Replaces the owner with an IdentifiableImpl that carries only the id, so an owner id can be
     * set without a Relationship object.
     */
    public void setRelationshipId(Long id) {
        this.owner = new IdentifiableImpl(id);
    }

}
