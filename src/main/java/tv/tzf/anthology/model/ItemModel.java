/*
 * Item store that extends the generic update to copy audit fields and the threshold, and binds
 * itself to ITEM and ITEM_PROPERTY events.
 */
package tv.tzf.anthology.model;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.data.Item;

/**
 * Prototype scope gives each injection point its own instance.
 */
@Named
@Scope("prototype")
public class ItemModel extends AbstractDataModel<Item> {

	@Override
	public Item update(Item data) {

		// An unknown id returns null before any field is copied.
		Item current = super.update(data);
		if (current == null) {
			return null;
		}

		current.setCreatedDate(data.getCreatedDate());
		current.setCreatedUserId(data.getCreatedUserId());
		current.setLastUpdatedDate(data.getLastUpdatedDate());
		current.setLastUpdatedUserId(data.getLastUpdatedUserId());
		current.setThreshold(data.getThreshold());

		return current;
	}

	@Override
	AnthologyObjectEnum getObjectType() {
		return AnthologyObjectEnum.ITEM;
	}

	@Override
	AnthologyObjectEnum getObjectPropertyType() {
		return AnthologyObjectEnum.ITEM_PROPERTY;
	}
}
