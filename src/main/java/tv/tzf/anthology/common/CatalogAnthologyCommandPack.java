/*
 * A command pack tied to a user id that also stamps the approval time on approved share and
 * anthology items.
 */
package tv.tzf.anthology.common;

import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

public class CatalogAnthologyCommandPack extends AnthologyCommandPack {
    public CatalogAnthologyCommandPack(Long userId) {
        super(userId);
    }

    public void updateItemStatus(Item item) {
        // Acts only on SHARE or ANTHOLOGY items whose status id equals the APPROVED ordinal; every
        // other item is left unchanged.
        if((ItemTypeEnum.SHARE.getId().equals(item.getTypeId()) || ItemTypeEnum.ANTHOLOGY.getId().equals(item.getTypeId())) && ContentStatusEnum.APPROVED.ordinal() == item.getStatusId().intValue()) {
            ItemProperty ip = item.getProperty(ItemPropertyTypeEnum.APPROVAL_TIME.getId());
            // A missing APPROVAL_TIME property is created and added; an existing one is
            // overwritten and queued as an update. Each call therefore resets the value to the
            // current milliseconds.
            if (ip == null) {
                ip = new ItemProperty(item, ItemPropertyTypeEnum.APPROVAL_TIME.getId());
                ip.setValue(String.valueOf(System.currentTimeMillis()));
                addItemProperty(ip);
            } else {
                ip.setValue(String.valueOf(System.currentTimeMillis()));
                updateItemProperty(ip);
            }
        }
    }
}
