/*
 * Groups catalog items into display elements and orders them by approval time, newest first.
 * process() files each item in groupsMap under keys built from two values: whether the item has a
 * list-of-episodes property, and each of its video-quality relationship ids. getElements() walks
 * those keys. Items under a key whose first value reads as "true" become one element, and every
 * other item becomes its own element. The resulting elements are then sorted by the latest
 * approval time among their items.
 */
package tv.tz.client.view.catalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

public class AbstractItemGrouper extends Grouper<Item> {

    /**
     * A key with its items and the latest approval time among them, computed once when the element
     * is built.
     */
    public class ItemGroupElement {
        private final String key;
        private final List<Item> items;
        private long approvalTime;

        public ItemGroupElement(String key, List<Item> items) {
            this.key = key;
            this.items = items;


            // Takes the maximum over all items, and an item with no approval-time property counts
            // as 0. For example, items stamped 5 and 9 give 9, and an empty list gives 0.
            this.approvalTime = 0;
            for (Item item : items) {
                ItemProperty prop = item.getProperty(ItemPropertyTypeEnum.APPROVAL_TIME.getId());
                Long longValue = prop == null ? 0 : prop.getLongValue();
                if (longValue > approvalTime) {
                    approvalTime = longValue;
                }
            }
        }

        public String getKey() {
            return key;
        }

        public Long getApprovalTime() {
            return approvalTime;
        }

        public List<Item> getItems() {
            return items;
        }

        /**
         * Ids come back in the same order as the items list, and each call builds a new list.
         */
        public List<Long> getItemsId() {
            List<Long> res = new ArrayList<Long>();
            for (Item item : items) {
                res.add(item.getId());
            }
            return res;
        }

    }

    /**
     * @return Возвращается сгруппированный по ключу список, отсортированный по времени одобрения
     * по убыванию.
     */
    public List<ItemGroupElement> getElements() {

        List<ItemGroupElement> res = new ArrayList<ItemGroupElement>();

        Set<String> keys = getGroupsMap().keySet();
        for (String key : keys) {
            Collection<Item> values = getGroupsMap().values(key);
            // Boolean.valueOf is true only for the string "true" in any letter case, so any other
            // value, including null, splits the key's items into one-item elements.
            if (Boolean.valueOf(getKey(key, 0))) {
                res.add(new ItemGroupElement(key, new ArrayList<Item>(values)));
            } else {
                for (Item item : values) {
                    res.add(new ItemGroupElement(key, Arrays.asList(item)));
                }
            }
        }
        // Collections.sort is stable, so elements with equal approval times keep the order in
        // which they were added above.
        Collections.sort(res, new Comparator<ItemGroupElement>() {

            @Override
            public int compare(ItemGroupElement o1, ItemGroupElement o2) {
                // инвертируем результат т. к. сортируем в обратном порядке
                return -o1.getApprovalTime().compareTo(o2.getApprovalTime());
            }
        });

        return res;
    }


    @Override
    protected void process(Collection<Item> shares) {
        for (Item share : shares) {
            ItemProperty episodesProperty = share.getProperty(ItemPropertyTypeEnum.LIST_OF_EPISODES.getId());
            // The presence of a list-of-episodes property alone decides the flag, whatever the
            // property holds.
            Boolean serial = (episodesProperty != null);

            List<Long> qualityId = getItemId(share, RelationshipTypeEnum.VIDEO_QUALITY.getType());
            // An item with no quality relation gets an empty quality part. An item with qualities
            // 1 and 2 is put under two keys, so it can show up in two elements.
            if (qualityId.isEmpty()) {
                String key = createKey(serial.toString(), "", "");
                groupsMap.put(key, share);
            } else {
                for (Long qId : qualityId) {
                    String key = createKey(serial.toString(), qId.toString(), "");
                    groupsMap.put(key, share);
                }
            }
        }
    }
}
