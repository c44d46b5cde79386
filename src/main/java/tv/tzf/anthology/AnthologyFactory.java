/*
 * Converts anthology command packs between their model and DTO forms in both directions. A pack
 * conversion copies the pack's date and user id and converts each command, and a command
 * conversion copies action, object kind and data id, then picks a typed converter for its payload
 * by object kind. Going from DTO to model, each payload and nested property is checked against the
 * injected type registry, and an unknown type makes the converter return null so that piece is
 * dropped with a debug log. Going from model to DTO, only relationship properties are filtered
 * this way.
 */
package tv.tzf.anthology;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.ContentAnthologyModel;
import tv.tzf.anthology.common.DtoAnthologyCommandPack;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.data.RelationshipProperty;
import tv.tzf.anthology.dto.DtoAntologyCommand;
import tv.tzf.anthology.dto.DtoItem;
import tv.tzf.anthology.dto.DtoItemProperty;
import tv.tzf.anthology.dto.DtoRelationship;
import tv.tzf.anthology.dto.DtoRelationshipProperty;
import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.model.Identifiable;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.RelationshipPropertyType;
import tv.tzf.anthology.type.RelationshipType;

@Named
@Singleton
public class AnthologyFactory {
    /**
     * Used only for debug messages about payloads and properties skipped for unknown types.
     */
    protected static final Logger log = LoggerFactory.getLogger(AnthologyFactory.class);

    @Inject
    protected ContentAnthologyModel anthologyModel;

    /**
     * Registry of known item, property and relationship types looked up by type id; every
     * model-building converter and the relationship DTO converter depend on it.
     */
    @Inject
    protected TypeModel typeModel;

    /**
     * Converted commands reach the DTO only by being added to the list its getter returns, so that
     * list must be modifiable; command order is kept.
     */
    public DtoAnthologyCommandPack createDto(AnthologyCommandPack model){
        DtoAnthologyCommandPack dto = new DtoAnthologyCommandPack();
        dto.setDate(model.getDate());
        dto.setUserId(model.getUserId());

        //create dto commands
        List<DtoAntologyCommand> dtoCommands = dto.getCommands();
        List<AntologyCommand> commands = model.getCommands();
        for (AntologyCommand antologyCommand : commands) {
            DtoAntologyCommand dtoCommand = createDto(antologyCommand);
            dtoCommands.add(dtoCommand);
        }

        return dto;
    }

    public AnthologyCommandPack createModel(DtoAnthologyCommandPack dto){
        AnthologyCommandPack model = new AnthologyCommandPack(dto.getUserId());
        model.setDate(dto.getDate());

        //create commands
        List<DtoAntologyCommand> dtoCommands = dto.getCommands();
        List<AntologyCommand> commands = model.getCommands();
        // A command whose payload is dropped for an unknown type is still added here, carrying no
        // data.
        for (DtoAntologyCommand commandDto : dtoCommands) {
            AntologyCommand command = createModel(commandDto);
            commands.add(command);
        }

        return model;
    }

    protected DtoAntologyCommand createDto(AntologyCommand antologyCommand) {
        DtoAntologyCommand<Identifiable> dtoCommand =
                new DtoAntologyCommand<Identifiable>(antologyCommand.getAction(), antologyCommand.getObjectEnum());
        dtoCommand.setDataId(antologyCommand.getDataId());

        Identifiable data = antologyCommand.getData();
        // A command without a payload yields a DTO holding only action, object kind and data id.
        if (data == null) {
            return dtoCommand;
        }
        // Conversion relies on the object kind matching the payload's class; a mismatch fails at
        // the cast with a ClassCastException.
        switch (antologyCommand.getObjectEnum()) {
            case ITEM:
                dtoCommand.setData(createDto((Item)data));
                break;
            case ITEM_PROPERTY:
                dtoCommand.setData(createDto((ItemProperty)data));
                break;
            case RELATIONSHIP:
                dtoCommand.setData(createDto((Relationship)data));
                break;
            case RELATIONSHIP_PROPERTY:
                dtoCommand.setData(createDto((RelationshipProperty)data));
                break;
            default:
                break;
        }
        return dtoCommand;
    }

    /**
     * When the DTO has no data, the command carries only the action, object kind and data id. A
     * DTO whose class does not match its object kind fails at the cast.
     */
    protected AntologyCommand createModel(DtoAntologyCommand dto) {
        // The data id is set from the DTO before the payload is converted, so it survives even
        // when the payload is dropped.
        AntologyCommand model = new AntologyCommand(dto.getAction(), dto.getObjectEnum(), dto.getDataId());
        Identifiable data = dto.getData();
        if (data == null) {
            return model;
        }
        switch (model.getObjectEnum()) {
            case ITEM:
                // A null result means the item's type is unknown, and the command is left without
                // data rather than failing.
                Item item = createModel((DtoItem) data);
                if (item != null) {
                    model.setData(item);
                }
                break;
            case ITEM_PROPERTY:
                ItemProperty itemProperty = createModel((DtoItemProperty) data);
                if (itemProperty != null) {
                    model.setData(itemProperty);
                }
                break;
            case RELATIONSHIP:
                Relationship relationship = createModel((DtoRelationship) data);
                if (relationship != null) {
                    model.setData(relationship);
                }
                break;
            case RELATIONSHIP_PROPERTY:
                RelationshipProperty relationshipProperty = createModel((DtoRelationshipProperty) data);
                if (relationshipProperty != null) {
                    model.setData(relationshipProperty);
                }
                break;
        }
        return model;
    }

    public DtoItem createDto(Item model) {
        DtoItem dto = new DtoItem();
        buildDtoItem(model, dto);
        return dto;
    }

    /**
     * Fills a caller-supplied DTO; converted properties are appended to whatever its property list
     * already holds, and no type check is made on them.
     */
    public void buildDtoItem(Item model, DtoItem dto) {
        dto.setId(model.getId());
        dto.setStatusId(model.getStatusId());
        dto.setTypeId(model.getTypeId());
        dto.setWeight(model.getWeight());
        dto.setCreatedDate(model.getCreatedDate());
        dto.setCreatedUserId(model.getCreatedUserId());
        dto.setLastUpdatedDate(model.getLastUpdatedDate());
        dto.setLastUpdatedUserId(model.getLastUpdatedUserId());
        //properties
        Collection<ItemProperty> properties = model.getProperties();
        for (ItemProperty itemProperty : properties) {
            dto.getProperties().add(createDto(itemProperty));
        }
        dto.setThreshold(model.getThreshold());
    }

    public Item createModel(DtoItem dto){
        //check item type
        ItemType itemType = typeModel.getItemTypes().getById(dto.getTypeId());
        if (itemType == null) {
            log.debug("Skip adding Item for unknown Item type, dto {}", dto);
            return null;
        }
        Item model = new Item();
        model.setId(dto.getId());
        model.setStatusId(dto.getStatusId());
        model.setTypeId(dto.getTypeId());
        model.setWeight(dto.getWeight());
        model.setCreatedDate(dto.getCreatedDate());
        model.setCreatedUserId(dto.getCreatedUserId());
        model.setLastUpdatedDate(dto.getLastUpdatedDate());
        model.setLastUpdatedUserId(dto.getLastUpdatedUserId());
        //properties
        List<DtoItemProperty> properties = dto.getProperties();
        for (DtoItemProperty property : properties) {
            ItemProperty itemProperty = createModel(property);
            if (itemProperty != null) {
                model.addProperty(itemProperty);
            }
        }
        model.setThreshold(dto.getThreshold());
        return model;
    }

    public DtoItemProperty createDto(ItemProperty model){
        // The index goes in through the constructor; the property's data id travels in the DTO's
        // data id field and comes back as the item id in createModel.
        DtoItemProperty dto = new DtoItemProperty(model.getIndex());
        dto.setId(model.getId());
        dto.setDataId(model.getDataId());
        dto.setTypeId(model.getTypeId());
        dto.setLocales(model.getLocales());
        return dto;
    }

    private ItemProperty createModel(DtoItemProperty dto) {
        //check item property type
        ItemPropertyType itemPropertyType = typeModel.getItemPropertyTypes().getById(dto.getTypeId());
        if (itemPropertyType == null) {
            log.debug("Skip adding property for unknown item property type, dto {}", dto);
            return null;
        }
        ItemProperty model = new ItemProperty();
        model.setId(dto.getId());
        model.setItemId(dto.getDataId());
        model.setTypeId(dto.getTypeId());
        model.setIndex(dto.getIndex());
        model.setLocales(dto.getLocales());
        return model;
    }


    /**
     * The relationship's own type id is copied without a lookup; only its properties are
     * type-checked here.
     */
    public DtoRelationship createDto(Relationship model){
        DtoRelationship dto = new DtoRelationship();
        dto.setId(model.getId());
        dto.setFromItemId(model.getFromItemId());
        dto.setToItemId(model.getToItemId());
        dto.setStatusId(model.getStatusId());
        dto.setTypeId(model.getTypeId());
        dto.setWeight(model.getWeight());

        //properties
        Collection<RelationshipProperty> properties = model.getProperties();
        // Properties whose type the registry doesn't know are left out of the DTO, unlike item
        // properties, which are all copied.
        for (RelationshipProperty property : properties) {
            //check type
            RelationshipPropertyType propertyType =
                    typeModel.getRelationshipPropertyTypes().getById(property.getTypeId());
            if (propertyType == null) {
                log.debug("Skip adding property for unknown relationship property type, dto {}", property);
                continue;
            }
            dto.getProperties().add(createDto(property));
        }
        return dto;
    }
    public Relationship createModel(DtoRelationship dto){

        //check relationship type
        RelationshipType relationshipType = typeModel.getRelationshipTypes().getById(dto.getTypeId());
        // An unknown relationship type drops the relationship along with all its properties.
        if (relationshipType == null) {
            log.debug("Skip adding Relationship for unknown relationship type, dto {}", dto);
            return null;
        }
        Relationship model = new Relationship();
        model.setId(dto.getId());
        // The ends are Item objects built from the DTO's ids alone; nothing else about those items
        // is known here.
        model.setFromItem(new Item(dto.getFromItemId()));
        model.setToItem(new Item(dto.getToItemId()));
        model.setStatusId(dto.getStatusId());
        model.setTypeId(dto.getTypeId());
        model.setWeight(dto.getWeight());
        //properties
        List<DtoRelationshipProperty> properties = dto.getProperties();
        for (DtoRelationshipProperty property : properties) {
            RelationshipProperty relationshipProperty = createModel(property);
            if (relationshipProperty != null) {
                model.addProperty(relationshipProperty);
            }
        }
        return model;
    }

    protected DtoRelationshipProperty createDto(RelationshipProperty model) {
        // Unlike the item property converter, no id is copied to this DTO, only index, data id,
        // type id and locales.
        DtoRelationshipProperty dto = new DtoRelationshipProperty(model.getIndex());
        dto.setDataId(model.getDataId());
        dto.setTypeId(model.getTypeId());
        dto.setLocales(model.getLocales());
        return dto;
    }

    private RelationshipProperty createModel(DtoRelationshipProperty dto) {
        RelationshipPropertyType propertyType =
                typeModel.getRelationshipPropertyTypes().getById(dto.getTypeId());
        if (propertyType == null) {
            log.debug("Skip adding property for unknown relationship property type, dto {}", dto);
            return null;
        }
        // The DTO's data id becomes the relationship id, mirroring createDto, which fills data id
        // from getDataId.
        RelationshipProperty model = new RelationshipProperty(dto.getIndex());
        model.setRelationshipId(dto.getDataId());
        model.setTypeId(dto.getTypeId());
        model.setLocales(dto.getLocales());
        return model;
    }

}
