/*
 * Keeps DtoItem objects keyed by id, one per id, and counts the anthologies among them.
 * getItemsById returns the backing map itself, so writes through it skip the replacement rule in
 * addItem.
 */
package tv.tzf.anthology.dto.client;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.dto.DtoItem;
import tv.tzf.anthology.dto.DtoItemWithRelations;

public class DtoAnthologyPack implements Serializable {

    private static final long serialVersionUID = -7660796975051454743L;

    private Map<Long, DtoItem> itemsById = new HashMap<Long, DtoItem>();

    /**
     * When the id is already present, the stored item is replaced only if the new one is a
     * DtoItemWithRelations. A plain DtoItem never overwrites an earlier entry.
     */
    public void addItem(DtoItem dtoItem) {
        final DtoItem oldItem = itemsById.get(dtoItem.getId());
        if (oldItem != null && (!(dtoItem instanceof DtoItemWithRelations) || !(oldItem instanceof DtoItem)))
            return;

        itemsById.put(dtoItem.getId(), dtoItem);
    }

    public Collection<DtoItem> getItems() {
        return itemsById.values();
    }

    public Map<Long, DtoItem> getItemsById() {
        return itemsById;
    }

    public int getAnthologyCount() {
        int sum = 0;

        for(DtoItem item : itemsById.values())
            if(ItemTypeEnum.ANTHOLOGY.getId().longValue() == item.getTypeId().longValue())
                sum++;

        return sum;
    }

}
