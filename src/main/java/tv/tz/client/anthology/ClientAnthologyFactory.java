/*
 * Turns the transfer objects of an anthology pack, or of fuller external data that wraps one, into
 * a MiniAnthologyModel obtained from the application context holder. createModel(DtoExternalData)
 * first delegates to createModel(DtoAnthologyPack), which builds items and then relationships in
 * two passes over the same collection. It then fills images, screenshots and counters through
 * createModels and the data's getters. The per-item and per-relationship conversions come from the
 * inherited createModel overloads of AnthologyFactory.
 */
package tv.tz.client.anthology;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.dto.DtoImageModel;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.model.ImageModel;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.AnthologyFactory;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.dto.DtoItem;
import tv.tzf.anthology.dto.DtoItemWithRelations;
import tv.tzf.anthology.dto.DtoRelationship;
import tv.tzf.anthology.dto.client.DtoAnthologyPack;
import tv.tzf.anthology.dto.client.DtoExternalData;

@Named
@Singleton
public class ClientAnthologyFactory extends AnthologyFactory {
    @Inject
    private DtoObjectFactory dtoObjectFactory;
    @Inject
    private ClientAnthologyModel anthologyModel;

    public MiniAnthologyModel createModel(DtoAnthologyPack anthologyPack) {
        Collection<DtoItem> items = anthologyPack.getItems();
        MiniAnthologyModel middleAnthologyModel = AplicationContextHolder.getBean(MiniAnthologyModel.class);

        // Every item is converted before any relationship, so that findItem in the second pass can
        // resolve both ends whatever their order in the collection; items for which createModel
        // returns null are dropped.
        for (DtoItem dtoItem : items) {
            Item item = this.createModel(dtoItem);
            if (item != null) {
                middleAnthologyModel.getItems().add(item);
            }
        }

        for (DtoItem dtoItem : items) {
            if (dtoItem instanceof DtoItemWithRelations) {
                List<DtoRelationship> relationships = ((DtoItemWithRelations) dtoItem).getRelationships();
                // Items without a relationship list are skipped rather than failing the loop.
                if (relationships == null) {
                    continue;
                }

                for (DtoRelationship dtoRelationship : relationships) {
                    Relationship relationship = this.createModel(dtoRelationship);
                    if (relationship != null) {
                        // Both ends are looked up among the items added in the first pass, by the
                        // ids carried on the relationship.
                        relationship.setFromItem(middleAnthologyModel.findItem(relationship.getFromItemId()));
                        relationship.setToItem(middleAnthologyModel.findItem(relationship.getToItemId()));

                        // Only relationships with both ids set are kept; the test is on the ids,
                        // not on whether findItem resolved them.
                        if (relationship.getFromItemId() != null && relationship.getToItemId() != null) {
                            middleAnthologyModel.getRelationships().add(relationship);
                        }
                    }
                }
            }
        }
        return middleAnthologyModel;
    }

    /**
     * The keys of the input map are ignored: each converted image is keyed by its own catalog id,
     * so two DTOs with the same catalog id leave only the one iterated last. A null map throws
     * NullPointerException at values().
     */
    public Map<Long, ImageModel> createModels(Map<Long, DtoImageModel> dtoMap) {
        HashMap<Long, ImageModel> res = new HashMap<>();
        for (DtoImageModel dtoImageModel : dtoMap.values()) {
            ImageModel imageModel = dtoObjectFactory.createBean(dtoImageModel);
            res.put(imageModel.getCatalogId(), imageModel);
        }
        return res;
    }

    public MiniAnthologyModel createModel(DtoExternalData anthologyData) {
        DtoAnthologyPack anthologyPack = anthologyData.getAnthologyPack();
        MiniAnthologyModel middleAnthologyModel = this.createModel(anthologyPack);

        middleAnthologyModel.setAnthologyId(anthologyData.getAnthologyId());
        middleAnthologyModel.setImages(createModels(anthologyData.getImagesById()));
        middleAnthologyModel.setScreenshots(createModels(anthologyData.getScreenshots()));

        // Missing rating and download counts default to zero, while the own rating is passed
        // through and may stay null.
        Float rating = anthologyData.getRating();
        if (rating == null) {
            rating = 0f;
        }
        Float ownRating = anthologyData.getOwnRating();

        int countComments = anthologyData.getCountComments();
        Long downloads = anthologyData.getDownloads();
        if (downloads == null) {
            downloads = 0l;
        }
        middleAnthologyModel.setRating(rating);
        middleAnthologyModel.setOwnRating(ownRating);
        middleAnthologyModel.setCommentsCount(countComments);
        middleAnthologyModel.setDownloads(downloads);
        middleAnthologyModel.setShareExtData(anthologyData.getShareExtData());

        return middleAnthologyModel;
    }
}
