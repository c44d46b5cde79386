/*
 * Item-owned property whose owner is either a full Item or, after setItemId, a bare identifiable
 * holding only the item id. getItemId and getDataId both read that owner's id.
 */
package tv.tzf.anthology.data;

import java.util.Arrays;

import tv.tz.catalog.LocaleId;
import tv.tzf.anthology.model.IdentifiableImpl;

public class ItemProperty extends AbstractProperty<Item> {
	public static final String ITEM_ID = "item_id";

	public ItemProperty() {
		super(0);
	}

	public ItemProperty(Item item, Long typeId) {
		super(0);
		this.owner = item;
		this.typeId = typeId;
	}

	/**
	 * Stores the trimmed value in the RU_RU slot rather than through setValue; a null value leaves
	 * that slot null.
	 */
	public ItemProperty(Item item, Long typeId, String value) {
		super(0);
		this.owner = item;
		this.typeId = typeId;
		if (value != null) {
			getLocales()[LocaleId.RU_RU.ordinal()] = value.trim();
		} else {
			getLocales()[LocaleId.RU_RU.ordinal()] = null;
		}
	}

	public Long getItemId() {
		return owner == null ? null : owner.getId();
	}

	public void setItemId(Long itemId) {
		owner = new IdentifiableImpl(itemId);
	}

	@Override
	public Long getDataId() {
		return owner == null ? null : owner.getId();
	}

	@Override
	public String toString() {
		return "ItemProperty [id=" + id
				+ ", typeId=" + typeId
				+ ", index=" + index
				+ ", owner=" + owner
				+ ", locales=" + Arrays.toString(locales) + ", getId()=" + getId() + "]";
	}

}
