/*
 * Binds the generic DB anthology manager to the client entity types and defines how an invalid
 * item is purged. Every relationship that touches the item is removed together with its properties
 * and locales, then the item's own properties and locales, then the item row.
 */
package tv.tz.client.anthology;

import java.util.Iterator;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.DBAnthologyModelManager;
import tv.tz.client.anthology.data.ItemEntity;
import tv.tz.client.anthology.data.ItemPropertyEntity;
import tv.tz.client.anthology.data.ItemPropertyLocaleEntity;
import tv.tz.client.anthology.data.RelationshipEntity;
import tv.tz.client.anthology.data.RelationshipPropertyEntity;
import tv.tz.client.anthology.data.RelationshipPropertyLocaleEntity;

@Named
@Singleton
public class ClientDBAnthologyModelManager extends DBAnthologyModelManager<ItemEntity, ItemPropertyEntity, ItemPropertyLocaleEntity, RelationshipEntity, RelationshipPropertyEntity, RelationshipPropertyLocaleEntity> {

    @Override
    protected void processInvaildItem(ItemEntity itemEntity, List<RelationshipEntity> relationships) {
        // Any exception stops the purge part way and is only logged at debug level, so rows
        // deleted before it stay deleted.
        try {
            Iterator<RelationshipEntity> i = relationships.iterator();
            while (i.hasNext()) {
                RelationshipEntity relationshipEntity = i.next();
                // Relationships where the item is neither the from nor the to end are left alone.
                if (relationshipEntity.getFromItem().longValue() != itemEntity.getId().longValue()
                        && relationshipEntity.getToItem().longValue() != itemEntity.getId().longValue()) {
                    continue;
                }
                // Locale rows go before property rows, and both before the relationship row
                // itself.
                relationshipPropertyLocaleDao.removeByRelationship(relationshipEntity.getId());
                relationshipPropertyDao.removeByRelationship(relationshipEntity.getId());

                relationshipDao.delete(relationshipEntity.getId());
                // The deleted relationship is evicted and removed from the passed list, so the
                // caller's list no longer holds it.
                relationshipDao.evict(relationshipEntity);
                i.remove();
            }
            // Item children are removed only after all its relationships, and the item row last.
            itemPropertyLocaleDao.removeByItemId(itemEntity.getId());
            itemPropertyDao.removeByItemId(itemEntity.getId());
            itemDao.delete(itemEntity.getId());
        } catch (Exception e) {
            log.debug("Exception process invaild item", e);
        }
    }
}
