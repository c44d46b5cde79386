/*
 * Relationship links a from item to a to item under a type id, and keeps its properties through
 * AbstractData with RelationshipProperty as the property type. Either endpoint may be missing. The
 * item getters throw when an endpoint is missing, while the id getters return null instead.
 * needUpdate checks a second relationship against this one field by field to decide whether they
 * differ. clear drops both endpoints after the base state is reset.
 */
package tv.tzf.anthology.data;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.util.Utils;

public class Relationship extends AbstractData<RelationshipProperty> {

    /**
     * Matches two relationships in a MultiValueHashMap by id alone. A null id on v1 throws
     * NullPointerException.
     */
    public static  MultiValueHashMap.Equlable<Relationship> equalsById = new MultiValueHashMap.Equlable<Relationship>() {
		@Override
		public boolean isEqual(Relationship v1, Relationship v2) {
			return v1.getId().equals(v2.getId());
		}
	};

	private Long id;

	private Item fromItem;
    private Item toItem;

    public Relationship() {
        super();
    }

    public Relationship(Long typeId) {
        super(typeId);
    }

    /**
     * Chains to the typeId constructor first so the base state is set up before the endpoints are
     * assigned.
     */
    public Relationship(Long typeId, Item fromItem, Item toItem) {
    	this(typeId);
        this.fromItem = fromItem;
        this.toItem = toItem;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Throws RuntimeException when no from item is set, so call isFromItemLoaded first if the
     * endpoint may be absent.
     */
    public Item getFromItem() {
        if(isFromItemLoaded()) {
        	return fromItem;
        } else {
    		throw new RuntimeException("DtoItem is not loaded");
        }
    }

    /**
     * instanceof is false only for null here, so this is a null check on the field.
     */
    public boolean isFromItemLoaded() {
    	return fromItem instanceof Item;
    }

    public void setFromItem(Item fromItem) {
        this.fromItem = fromItem;
    }

    public Item getToItem() {
        if(isToItemLoaded()) {
        	return toItem;
        } else {
    		throw new RuntimeException("DtoItem is not loaded");
        }
    }

    public boolean isToItemLoaded() {
    	return toItem instanceof Item;
    }

    public void setToItem(Item toItem) {
        this.toItem = toItem;
    }

    /**
     * Unlike getFromItem, this returns null when the endpoint is unset. needUpdate relies on that
     * to compare relationships with missing items without throwing.
     */
    public Long getFromItemId() {
        return fromItem == null ? null : fromItem.getId();
    }

    public Long getToItemId() {
        return toItem == null ? null : toItem.getId();
    }

    @Override
    public void clear() {
    	super.clear();
        fromItem = null;
        toItem = null;
     }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Relationship [id=").append(id)
        		.append(", type=").append(typeId)
                .append(", fromItem=").append(fromItem)
                .append(", toItem=").append(toItem)
                .append("]");
        return builder.toString();
    }

	/**
	 * Returns false for a null argument. Otherwise it returns true at the first field where
	 * Utils.compareNumbers reports a mismatch, in this order: id, from id, to id, status, type,
	 * weight. For example, equal ids with to item ids 5 and 7 give true. Properties take no part
	 * in the result.
	 */
	public boolean needUpdate(Relationship relationship) {
		if(relationship == null) {
			return false;
		}

    	if(!Utils.compareNumbers(getId(), relationship.getId())) {
    		return true;
    	}
    	
    	if(!Utils.compareNumbers(getFromItemId(), relationship.getFromItemId())) {
    		return true;
    	}
    	
    	if(!Utils.compareNumbers(getToItemId(), relationship.getToItemId())) {
    		return true;
    	}

    	if(!Utils.compareNumbers(getStatusId(), relationship.getStatusId())) {
    		return true;
    	}
    	
    	if(!Utils.compareNumbers(getTypeId(), relationship.getTypeId())) {
    		return true;
    	}
    	
    	if(!Utils.compareNumbers(getWeight(), relationship.getWeight())) {
    		return true;
    	}
		
		// TODO Compare properties
		return false;
	}
}
