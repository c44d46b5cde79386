/*
 * Builds, restores and applies the user's preferred quality settings for each content type. init,
 * holding the model lock, builds default fields from preferred relationship constraints, overlays
 * the values stored in the PREFERRED_FILTER property, prunes ids of items no longer in the
 * anthology model and publishes the result with model.setQualityMap. changePreferedValues edits
 * one field of that shared map, copies the map into a filter through setQualitiToFilter and writes
 * the whole map back to the property. setQualitiToFilter reads the published map, so it relies on
 * init having run first.
 */
package tv.tz.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.content.filter.preferred.PreferredInfoField;
import tv.tz.client.content.filter.preferred.PreferredValue;
import tv.tz.client.content.filter.preferred.QualityPropertyHelper;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.Model;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.ContentAnthologyModel;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

@Named
@Singleton
public class AnthologyQualityService {

    private static final Logger log = LoggerFactory.getLogger(AnthologyQualityService.class);
    @Inject
    private ClientPropertiesStorage propertiesStorage;
    @Inject
    private TypeModel typeModel;
    @Inject
    private ContentAnthologyModel anthologyModel;
    @Inject
    private AbstractInfoFieldsFactory abstractInfoFieldsFactory;
    @Inject
    private Model model;
    /**
     * Default fields per content type, rebuilt by initPreferedTypesMap on every init call and used
     * only as the source of the content type keys to restore.
     */
    private MultiValueHashMap<ContentTypeEnum, PreferredInfoField> preferedTypeModel;

    public void init() {

        synchronized (model) {
            initPreferedTypesMap();

            String propertyValue = propertiesStorage.getProperty(ClientPropertyEnum.PREFERRED_FILTER);
            Map<Integer, PreferredValue> prefferedValuesByContentType = QualityPropertyHelper.getPrefferedValues(propertyValue);

            // Stored values are written onto the fields held by res, while the loop below walks
            // the keys of preferedTypeModel.
            MultiValueHashMap<ContentTypeEnum, PreferredInfoField> res = new MultiValueHashMap<ContentTypeEnum, PreferredInfoField>(preferedTypeModel);

            Iterator<ContentTypeEnum> i = preferedTypeModel.keySet().iterator();

            while (i.hasNext()) {//foreach contentTypes
                ContentTypeEnum contentType = i.next();
                setStoredValues(res, prefferedValuesByContentType, contentType);
            }

            deleteNotExistingPreferredItems(res);
            model.setQualityMap(res);
        }//synchronized
    }

    /**
     * Stored values are keyed by the content type's ordinal. A content type with no stored entry
     * keeps every field at its default of all items selected and enabled.
     */
    private void setStoredValues(MultiValueHashMap<ContentTypeEnum, PreferredInfoField> res, Map<Integer, PreferredValue> prefferedValuesByContentType, ContentTypeEnum contentType) {
        Collection<PreferredInfoField> values = res.values(contentType);
        PreferredValue preferredValue = prefferedValuesByContentType.get(contentType.ordinal());

        if (preferredValue == null) {
            return;
        }
        MultiValueHashMap<Long, Long> prefMap = preferredValue.getValues();
        MultiValueHashMap<Long, Boolean> enabled = preferredValue.getEnabled();
        for (PreferredInfoField abstractInfoField : values) {//foreach preferredFields
            // Both stored maps are indexed by the field id. Only the first stored flag is used as
            // the enabled state.
            Collection<Long> itemsId = prefMap.values(abstractInfoField.getId());
            Collection<Boolean> value = enabled.values(abstractInfoField.getId());
            // A field with an empty id list or flag keeps its defaults; the remaining fields of
            // this type are still restored.
            if (itemsId.isEmpty() || value.isEmpty()) {
                continue;
            }
            abstractInfoField.setSelectedValue((List<Long>) itemsId);
            abstractInfoField.setIsEnabled(value.iterator().next());
        }
    }

    /**
     * Removes, through the iterator of each field's selected list, any id that the anthology model
     * no longer resolves to an item. The property is rewritten only if at least one id was
     * removed. Any exception is logged and swallowed, so init still publishes the map.
     */
    private void deleteNotExistingPreferredItems(MultiValueHashMap<ContentTypeEnum, PreferredInfoField> values) {
        try {
            boolean res = false;
            Iterator<PreferredInfoField> iterator = values.values().iterator();
            while (iterator.hasNext()) {//foreach preferred field
                PreferredInfoField preferredInfoField = iterator.next();
                List<Long> selectedValues = preferredInfoField.getSelectedValues();
                Iterator<Long> i = selectedValues.iterator();
                while (i.hasNext()) {//foreach Id
                    Long itemId = i.next();
                    Item item = anthologyModel.getItems().getById(itemId);
                    if (item == null) {
                        res = true;
                        i.remove();
                    }
                }
            }
            if (res) {
                String resultString = QualityPropertyHelper.getStrinValues(values);
                propertiesStorage.setProperty(ClientPropertyEnum.PREFERRED_FILTER, resultString);
            }
        } catch (Exception e) {
            log.warn("Exception processing prefered filters", e);
        }
    }

    /**
     * Collects, per content type, the relationship constraints whose tag class is preferred,
     * skipping the translation author share type. Each kept constraint defaults to every item of
     * its target type, in weight order, with the field enabled. The factory turns these defaults
     * into fields.
     */
    private void initPreferedTypesMap() {
        MultiValueHashMap<ContentTypeEnum, RelationshipTypeConstraint> preferredTypesByContentType = new MultiValueHashMap<ContentTypeEnum, RelationshipTypeConstraint>();
        for (ContentTypeEnum contentType : ContentTypeEnum.values()) {

            // Constraints are looked up by the content type's ordinal widened to Long.
            Collection<RelationshipTypeConstraint> values = typeModel.getRtsMap().values(Long.valueOf(contentType.ordinal()));

            for (RelationshipTypeConstraint relationshipTypeConstraint : values) {//foreach constraints

                if (relationshipTypeConstraint.getTagClass().isPreferred() && relationshipTypeConstraint.getRelationshipType().getId() != RelationshipTypeEnum.SHARE_TO_TRANSLATION_AUTHOR.getId()) {
                    preferredTypesByContentType.put(contentType, relationshipTypeConstraint);
                }
            }
        }

        Map<ContentTypeEnum, PreferredValue> preferredValuesByContentType = new HashMap<ContentTypeEnum, PreferredValue>();
        for (ContentTypeEnum contentType : ContentTypeEnum.values()) {//foreach contentType
            PreferredValue preferredValue = new PreferredValue(contentType);
            Collection<RelationshipTypeConstraint> relationshipTypeConstraintsId = preferredTypesByContentType.values(contentType);

            for (RelationshipTypeConstraint relationshipTypeConstraint : relationshipTypeConstraintsId) {//foreach constrainId

                Long constrainId = relationshipTypeConstraint.getId();
                ItemType toItemType = relationshipTypeConstraint.getRelationshipType().getToItemType();
                Collection<Item> items = anthologyModel.getItems().getByType(toItemType.getId());
                List<Item> sortItemsByWeight = AnthologyTools.sortItemsByWeight(items);
                for (Item item : sortItemsByWeight) {
                    preferredValue.addPreferredValue(constrainId, item.getId());
                }

                preferredValue.addPreferredBooleanValue(constrainId, true);
                // The same PreferredValue is put again for each constraint, so a content type with
                // no kept constraint gets no entry at all.
                preferredValuesByContentType.put(contentType, preferredValue);

            }//foreach constraints
        }
        preferedTypeModel = abstractInfoFieldsFactory.createQualityMap(preferredValuesByContentType);
    }

    /**
     * Only the field whose id equals typeInterfaceId is changed; a null isEnabled keeps its
     * current flag. If no field of the filter's content type matches, nothing is applied or saved.
     */
    public void changePreferedValues(ClientContentFilter contentFilter, Long typeInterfaceId, List<Long> selectedValues, Boolean isEnabled) {
        synchronized (model.getQualityMap()) {
            ContentTypeEnum contentType = contentFilter.getContentType();

            Collection<PreferredInfoField> preferredTypesCollection = model.getQualityMap().values(contentType);
            for (PreferredInfoField abstractInfoField : preferredTypesCollection) {

                if (!abstractInfoField.getId().equals(typeInterfaceId)) {
                    continue;
                }
                abstractInfoField.setSelectedValue(selectedValues);
                if (isEnabled != null) {
                    abstractInfoField.setIsEnabled(isEnabled);
                }
                setQualitiToFilter(contentFilter);
                // Runs while the quality map lock is still held; the reentrant monitor lets
                // saveQualityFilter take it again.
                saveQualityFilter();
                return;
            }
        }
    }

    private void saveQualityFilter() {
        synchronized (model.getQualityMap()) {
            String resultString = QualityPropertyHelper.getStrinValues(model.getQualityMap());
            propertiesStorage.setProperty(ClientPropertyEnum.PREFERRED_FILTER, resultString);
        }
    }

    /**
     * The filter's previous preferences are cleared before anything else, so a filter without a
     * content type comes back with none.
     */
    public void setQualitiToFilter(ContentFilter contentFilter) {
        contentFilter.getPreferedQuality().clear();
        contentFilter.getPreferredFilters().clear();
        MultiValueHashMap<ContentTypeEnum, PreferredInfoField> qualityMap = model.getQualityMap();
        ContentTypeEnum contentType = contentFilter.getContentType();
        if (contentType == null)
            return;
        synchronized (qualityMap) {
            Collection<PreferredInfoField> preferedInfoFields = qualityMap.values(contentType);
            for (PreferredInfoField preferedInfoField : preferedInfoFields) {//foreach constrain

                List<Long> selectedValues = preferedInfoField.getSelectedValues();
                Map<Long, Item> valuesMap = preferedInfoField.getValuesMap();
                RelationshipTypeConstraint rtc = (RelationshipTypeConstraint) preferedInfoField.getPropertyType();
                String fieldName = rtc.getRelationshipType().getName().toLowerCase();
                if (preferedInfoField.getIsEnabled()) {
                    // With every item selected, only an empty name list is added and no item ids.
                    // The same happens for a disabled field. For example, with three items and two
                    // selected, both names are listed and both ids are added under the
                    // relationship type id.
                    if (selectedValues.size() == valuesMap.size()) {//all selected
                        contentFilter.addPreferedQuality(fieldName, new ArrayList<String>(0));
                        continue;
                    }

                    List<String> selectedNames = new ArrayList<String>(selectedValues.size());
                    RelationshipTypeConstraint propertyType = ((RelationshipTypeConstraint) preferedInfoField.getPropertyType());
                    for (Long itemId : selectedValues) {//foreach selected values

                        Item item = valuesMap.get(itemId);
                        String value = preferedInfoField.getNamePropertyValue(item);
                        // An item with no name is skipped entirely, so its id is not added either.
                        if (value == null) {
                            continue;
                        }
                        selectedNames.add(value);
                        contentFilter.addPreferedQuality(propertyType.getRelationshipType().getId(), item.getId());
                    }

                    contentFilter.addPreferedQuality(fieldName, selectedNames);
                } else {
                    contentFilter.addPreferedQuality(fieldName, new ArrayList<String>(0));
                }
            }
        }//synch
    }
}
