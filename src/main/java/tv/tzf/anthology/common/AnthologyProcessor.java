/*
 * Turns raw anthology data into an Item with its properties and relationships. buildAnthology
 * creates the item with its status, creation data and content-type property, and registers it in
 * the command pack. It then passes the fields to setPropertiesAndRelationships and adds covers
 * last. Each field with no value set becomes a property through metaPropertyBuilder; a field with
 * a value set becomes relationships through setRelationships, but only when a command pack is
 * given. buildRelationships repeats the relationship step alone and returns the result instead of
 * adding it to the pack.
 */
package tv.tzf.anthology.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.antology.builders.AbstractRelationshipBuilder;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoInfoFiled;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tzf.anthology.common.accessors.MetaPropertyBuilder;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

@Named@Singleton
public class AnthologyProcessor {
    private static final Logger log = LoggerFactory.getLogger(AnthologyProcessor.class);

    @Inject private ContentAnthologyModel anthologyModel;
    @Inject private TypeModel typeModel;
    @Inject private MetaPropertyBuilder metaPropertyBuilder;

    public Item buildAnthology(AnthologyCommandPack anthologyCommandPack, DtoAnthologyRawData data, Long userId, ContentTypeEnum contentType, Long[] covers) {
        Item antology = new Item(ItemTypeEnum.ANTHOLOGY.getType());
        // The status is stored as an enum ordinal, defaulting to CONTENT_CONFIRMATION when the
        // data carries none, so reordering ContentStatusEnum changes what stored ids mean.
        Long statusId = data.getStatus() != null ? (long) data.getStatus().ordinal() : (long) ContentStatusEnum.CONTENT_CONFIRMATION.ordinal();
        antology.setStatusId(statusId);
        antology.setCreatedDate(System.currentTimeMillis());
        antology.setCreatedUserId(userId);

        ItemProperty itemProperty = new ItemProperty(antology, ItemPropertyTypeEnum.CONTENT_TYPE.getId(),
                String.valueOf(contentType.ordinal()));
        antology.addProperty(itemProperty);

        // With a null pack the item is still built, but it is not registered and
        // setPropertiesAndRelationships skips every relationship field.
        if (anthologyCommandPack != null) {
            anthologyCommandPack.addItem(antology);
        }

        List<DtoInfoFiled> fields = data.getFields();
        setPropertiesAndRelationships(contentType, anthologyCommandPack, antology, fields);
        // Covers are optional; when the array is null no COVERS property is added.
        if (covers != null) {
            String coverValue = ImagesPropertyHelper.addCover(covers);
            ItemProperty coversProperty = new ItemProperty(antology, ItemPropertyTypeEnum.COVERS.getId(), coverValue);
            antology.addProperty(coversProperty);
        }


        return antology;
    }

    public void setPropertiesAndRelationships(ContentTypeEnum contentType, AnthologyCommandPack commandPack, Item item, List<DtoInfoFiled> fields) {
        for (DtoInfoFiled abstractField : fields) {
            // A field with no value set is a scalar property; a field with a value set names a
            // relationship type.
            if (abstractField.getValueSet() == null) {
                // Share items skip the DESCRIPTION field, so no description property is built for
                // them here.
                if(ItemTypeEnum.SHARE.getId().equals(item.getTypeId()))
                    if(ItemPropertyTypeEnum.DESCRIPTION.getId().equals(abstractField.getId())){
                        continue;
                    }
                metaPropertyBuilder.addItemProperty(contentType, item, abstractField.getId(), abstractField.getLocale());

            } else {
                if (commandPack != null) {
                    setRelationships(commandPack, item, abstractField);
                }
            }
        }
    }

    private void setRelationships(AnthologyCommandPack commandPack, Item item, DtoInfoFiled abstractField) {
        Long relationshipId = abstractField.getId();
        // The field id is the key into the type model's constraint map, and the constraint
        // supplies the relationship type.
        RelationshipTypeConstraint relationshipTypeConstraint = typeModel.getRtscMapById().get(relationshipId);
        RelationshipType relationshipType = relationshipTypeConstraint.getRelationshipType();
        // Only the ShareToTranslationAuthor type is gated; every other type passes this check.
        boolean checkAuthorTranslation=true;
        //Проверка: существует ли Автор перевода в БД
        if(relationshipType.getName().equals("ShareToTranslationAuthor")){
            checkAuthorTranslation=false;
            List<String> valueSet=abstractField.getValueSet();
            // The first value is matched by substring against the RU_RU value of every property of
            // every existing translation author. For example, "Ivanov A." contains "Ivanov", so
            // the relationship is allowed.
            String authorTranslationFromAgent=valueSet.get(0);
            Collection<Item> existAuthorsTranslation=anthologyModel.getItems().getByType(ItemTypeEnum.TRANSLATION_AUTHOR.getId());
            for(Item author:existAuthorsTranslation){
                Collection<ItemProperty> properties=author.getProperties();
                for(ItemProperty existItemProperty:properties){
                    String existAuthor=existItemProperty.getValue(LocaleId.RU_RU);
                    if(authorTranslationFromAgent.contains(existAuthor)){
                        checkAuthorTranslation=true;
                    }
                }
            }


        }
        // Relationships are built only when the item's type is the source or the target of the
        // relationship type.
        if (checkAuthorTranslation&&(relationshipType.getFromItemType().getId().equals(item.getTypeId()) || relationshipType.getToItemType().getId().equals(item.getTypeId()))) {
            AbstractRelationshipBuilder abstractRelationshipBuilder = metaPropertyBuilder.getRelationshipBuilders().get(relationshipType.getId());
            // A missing builder is logged and the field is skipped, so one unknown type does not
            // stop the remaining fields.
            if(abstractRelationshipBuilder!=null) {
                Collection<Relationship> relationships = abstractRelationshipBuilder.build(commandPack, relationshipTypeConstraint, abstractField.getValueSet(), item);
                commandPack.addRelationships(relationships);
            }else {
                log.warn("Can't find RelationshipBuilder, for {}",relationshipType);
            }
        }
    }

    /**
     * Builds the same relationships as setRelationships but collects them in a new list, without
     * the translation-author check. Fields whose builder is missing are skipped silently.
     */
    public List<Relationship> buildRelationships(AnthologyCommandPack commandPack, Item item, List<DtoInfoFiled> fields) {
        List<Relationship> res = new ArrayList<>();
        for (DtoInfoFiled abstractField : fields) {
            if (abstractField.getValueSet() == null) {
                continue;
            }
            Long relationshipId = abstractField.getId();
            RelationshipTypeConstraint typeConstraint = typeModel.getRtscMapById().get(relationshipId);
            RelationshipType type = typeConstraint.getRelationshipType();
            Long fromType = type.getFromItemType().getId();
            Long toType = type.getToItemType().getId();
            // The ids are compared by longValue because comparing two Long objects with != checks
            // identity, not value.
            if (fromType.longValue() != item.getTypeId().longValue() && toType.longValue() != item.getTypeId().longValue()) {
                continue;
            }
            AbstractRelationshipBuilder builder = metaPropertyBuilder.getRelationshipBuilders().get(type.getId());
            if(builder == null) {
                continue;
            }
            Collection<Relationship> relationships = builder.build(commandPack, typeConstraint, abstractField.getValueSet(), item);
            res.addAll(relationships);
        }
        return res;
    }

}
