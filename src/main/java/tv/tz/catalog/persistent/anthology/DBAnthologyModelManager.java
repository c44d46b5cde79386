/*
 * Keeps an in-memory anthology model and its database tables in step through six DAOs and an
 * entity factory. load() reads every memory-enabled item, property, locale and relationship row,
 * turns them into model objects, joins properties and locale values onto their owners, and
 * publishes CREATE events through the dispatcher for valid items and for every relationship.
 * executeCommands() goes the other way: it writes each command of a pack to the database in one
 * transaction and copies generated ids back into the models and commands. Subclasses bind the
 * concrete entity types and can hook into invalid items and deletes.
 */
package tv.tz.catalog.persistent.anthology;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.persistent.anthology.data.IItemEntity;
import tv.tz.catalog.persistent.anthology.data.IItemPropertyEntity;
import tv.tz.catalog.persistent.anthology.data.IItemPropertyLocaleEntity;
import tv.tz.catalog.persistent.anthology.data.IRelationshipEntity;
import tv.tz.catalog.persistent.anthology.data.IRelationshipPropertyEntity;
import tv.tz.catalog.persistent.anthology.data.IRelationshipPropertyLocaleEntity;
import tv.tz.catalog.persistent.anthology.data.ItemDao;
import tv.tz.catalog.persistent.anthology.data.ItemPropertyDao;
import tv.tz.catalog.persistent.anthology.data.ItemPropertyLocaleDao;
import tv.tz.catalog.persistent.anthology.data.RelationshipDao;
import tv.tz.catalog.persistent.anthology.data.RelationshipPropertyDao;
import tv.tz.catalog.persistent.anthology.data.RelationshipPropertyLocaleDao;
import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.common.AbstractAnthologyModelManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.data.RelationshipProperty;
import tv.tzf.anthology.event.AnthologyEvent;
import tv.tzf.anthology.event.AnthologyEventDispatcher;
import tv.tzf.anthology.event.AntologyActionEnum;
import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.model.Identifiable;

/**
 * Abstract so that a subclass fixes the six entity types; it can also override the flush and
 * processInvaildItem hooks, which do nothing here.
 */
public abstract class DBAnthologyModelManager<I extends IItemEntity, IP extends IItemPropertyEntity, 
  IPL extends IItemPropertyLocaleEntity, R extends IRelationshipEntity, RP 
  extends IRelationshipPropertyEntity, RPL extends IRelationshipPropertyLocaleEntity> extends AbstractAnthologyModelManager {

  protected static final Logger log = LoggerFactory.getLogger(DBAnthologyModelManager.class);
  
  /**
   * Each DAO is typed by one of the class's type parameters, so it stores exactly the entity kind
   * the factory builds and reads.
   */
  @Inject 
  protected ItemDao<I> itemDao;
  
  @Inject
  protected ItemPropertyDao<IP> itemPropertyDao;
  
  @Inject 
  protected ItemPropertyLocaleDao<IPL> itemPropertyLocaleDao;
  
  @Inject 
  protected RelationshipDao<R> relationshipDao;
  
  @Inject 
  protected RelationshipPropertyDao<RP> relationshipPropertyDao;
  
  @Inject
  protected RelationshipPropertyLocaleDao<RPL> relationshipPropertyLocaleDao;
  
  /**
   * Receives the CREATE events that load() publishes for each valid item and for each
   * relationship.
   */
  @Inject
  private AnthologyEventDispatcher eventDispatcher;
  
  /**
   * Converts in both directions: createModel turns a loaded entity into a model object, and
   * buildEntity copies a model onto the entity bean it is given and returns an entity to persist.
   */
  @Inject
  private AbstractAnthologyEntityFactory<I, IP, IPL, R, RP, RPL> anthologyEntityFactory;
  
  @Override
  @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
  public void load() {
    // All six tables are read up front; the later loops only join the in-memory lists.
    List<I> items = itemDao.findAllMemoryEnabled();

    List<IP> itemProperties = itemPropertyDao.findAllMemoryEnabled();
    List<IPL> itemPropertyLocales = itemPropertyLocaleDao.findAllMemoryEnabled();

    List<R> relationships = relationshipDao.findAllMemoryEnabled();

    List<RP> relationshipProperties = relationshipPropertyDao.findAllMemoryEnabled();
    List<RPL> relationshipPropertyLocales = relationshipPropertyLocaleDao.findAllMemoryEnabled();

    // Properties are indexed twice: by dataId, the id of the owning item, so they can be attached
    // to it, and by their own id, so locale rows can find them.
    MultiValueHashMap<Long, ItemProperty> itemPropertyMap = new MultiValueHashMap<>();
    Map<Long, ItemProperty> itemPropertyIdMap = new HashMap<>();
    for (IP itemPropertyEntity : itemProperties) {
      ItemProperty itemProperty = anthologyEntityFactory.createModel(itemPropertyEntity);
      itemPropertyMap.put(itemProperty.getDataId(), itemProperty);
      itemPropertyIdMap.put(itemProperty.getId(), itemProperty);

      // Each entity is evicted once its model exists, because from here on only the model is used.
      itemPropertyDao.evict(itemPropertyEntity);
    }

    // Each locale row must point at a property loaded above; otherwise the lookup gives null,
    // setValue throws and the whole load stops.
    for (IPL ipl : itemPropertyLocales) {
      ItemProperty property = itemPropertyIdMap.get(ipl.getPropertyId());
      property.setValue(ipl.getValue(), ipl.getLocaleId());
      itemPropertyLocaleDao.evict(ipl);
    }

    // Items go into this map before validation, so relationships can still resolve to items that
    // failed checkItem.
    Map<Long, Item> itemsById = new HashMap<>();
    for (I itemEntity : items) {
      // A Throwable from a single item is logged and the loop moves on, so one bad row does not
      // stop the remaining items from loading.
      try {
        Item item = anthologyEntityFactory.createModel(itemEntity);
        itemsById.put(item.getId(), item);
        // values(id) returns the properties whose dataId equals this item's id, so each item
        // receives exactly the properties grouped for it above.
        item.addProperties(itemPropertyMap.values(item.getId()));
        // Only valid items are announced; an invalid one goes to the processInvaildItem hook
        // together with all loaded relationships, and no event is fired for it.
        boolean isValid = checkItem(item);
        if(isValid) {
          AntologyCommand<Item> command = new AntologyCommand<Item>(AntologyActionEnum.CREATE, AnthologyObjectEnum.ITEM, item);
          eventDispatcher.fireEvent(new AnthologyEvent<Item>(command));
        } else {
          processInvaildItem(itemEntity, relationships);
        }    
        itemDao.equals(item);
      } catch(Throwable t) {
        log.error("Error!", t);
      }
    }
    // The grouping is cleared only after every item has taken its properties from it.
    itemPropertyMap.clear();

    // The same two-index join as for item properties; here dataId holds the owning relationship's
    // id, which saveRelationship writes.
    MultiValueHashMap<Long, RelationshipProperty> relationshipPropertyMap = new MultiValueHashMap<>();
    Map<Long, RelationshipProperty> relationshipPropertyIdMap = new HashMap<>();
    for (RP relationshipPropertyEntity : relationshipProperties) {
      RelationshipProperty relationshipProperty = anthologyEntityFactory.createModel(relationshipPropertyEntity);
      relationshipPropertyMap.put(relationshipProperty.getDataId(), relationshipProperty);
      relationshipPropertyIdMap.put(relationshipProperty.getId(), relationshipProperty);

      relationshipPropertyDao.evict(relationshipPropertyEntity);
    }

    for (RPL rpl : relationshipPropertyLocales) {
      RelationshipProperty property = relationshipPropertyIdMap.get(rpl.getPropertyId());
      property.setValue(rpl.getValue(), rpl.getLocaleId());
      relationshipPropertyLocaleDao.evict(rpl);
    }


    // Relationships are processed after all items so both endpoints can be resolved; an endpoint
    // that is not among the loaded items becomes null.
    for (R relationshipEntity : relationships) {
      Relationship relationship = anthologyEntityFactory.createModel(relationshipEntity);
      relationship.addProperties(relationshipPropertyMap.values(relationship.getId()));

      Item fromItem = itemsById.get(relationshipEntity.getFromItem());
      relationship.setFromItem(fromItem);

      Item toItem = itemsById.get(relationshipEntity.getToItem());
      relationship.setToItem(toItem);

      relationshipDao.evict(relationshipEntity);

      AntologyCommand<Relationship> command = new AntologyCommand<Relationship>(AntologyActionEnum.CREATE, AnthologyObjectEnum.RELATIONSHIP, relationship);
      eventDispatcher.fireEvent(new AnthologyEvent<Relationship>(command));
    }
    
    log.error("Anthology loaded!");
    // The session is cleared once at the end, after every model has been built and published.
    itemDao.clearSession();
  }
  
  // Anthologies need a content type and a name, shares need a content type.
  private boolean checkItem(Item item) {
    // Items of any other type pass without checks.
    if(item.getTypeId().equals(ItemTypeEnum.ANTHOLOGY.getId())) {
      ItemProperty propertyCT = item.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
      if(propertyCT == null) {
        return false;
      }
      
      ItemProperty propertyName = item.getProperty(ItemPropertyTypeEnum.NAME.getId());
      if(propertyName == null) {
        return false;
      }
    }
    
    if(item.getTypeId().equals(ItemTypeEnum.SHARE.getId())) {
      ItemProperty propertyCT = item.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
      if(propertyCT == null) {
        return false;
      }
      
      ItemProperty property = item.getProperty(ItemPropertyTypeEnum.INFOHASH.getId());
    }
    
    return true;
  }
  
  @Transactional(propagation = Propagation.REQUIRED, readOnly = false)
  public void executeCommands(AnthologyCommandPack commandPack) {
    // The raw cast lets the pack's list be walked with a wildcard element type; commands run
    // strictly in list order.
    List<AntologyCommand<? extends Identifiable>> commands = (List) commandPack.getCommands();

    for (AntologyCommand<? extends Identifiable> command : commands) {
      switch (command.getObjectEnum()) {
      case ITEM:
        processItemCommand(commandPack, command);
        break;
      case ITEM_PROPERTY:
        processItemPropertyCommand(commandPack, command);
        break;
      case RELATIONSHIP:
        processRelationshipCommand(commandPack, command);
        break;
      case RELATIONSHIP_PROPERTY:
        processRelationshipPropertyCommand(commandPack, command);
        break;
      // Object kinds other than these four are skipped without error.
      default:
        break;
      }

      // After every DELETE, whatever its object kind, the flush hook runs before the next command.
      if (command.getAction().equals(AntologyActionEnum.DELETE)) {
        flush();
      }
    }
  }


  /**
   * No-op hook that a subclass can override to act after each delete.
   */
  protected void flush() {
    
  }
  
  private void processItemCommand(AnthologyCommandPack commandPack, AntologyCommand<? extends Identifiable> command) {
    Item item = (Item) command.getData();
    switch (command.getAction()) {
    case CREATE:
      saveItem(item);
      command.setDataId(item.getId());
      
      if(command.getObjectEnum().equals(AnthologyObjectEnum.ITEM) && 
          ItemTypeEnum.SHARE.getId().equals(item.getTypeId())) {
        // The pack's content id is set to the new share's id; if a pack creates several shares,
        // the last one wins.
        commandPack.setContentId(item.getId());        
      }
      break;
    case DELETE:
      removeItem(command.getData().getId());
      break;
    case UPDATE:
      // The stored entity is loaded by id, and buildEntity copies the model's fields onto it
      // before the update.
      I i = itemDao.findByPK(item.getId());
      I buildEntity = anthologyEntityFactory.buildEntity(item, i);
      // Only shares and anthologies are stamped with the pack's date and user.
      if(ItemTypeEnum.SHARE.getId().equals(i.getTypeId()) || ItemTypeEnum.ANTHOLOGY.getId().equals(i.getTypeId())) {
        i.setLastUpdatedDate(commandPack.getDate());
        i.setLastUpdatedUserId(commandPack.getUserId());
      }
      itemDao.update(buildEntity);
      break;
    default:
      break;
    }
  }

  private void processRelationshipCommand(AnthologyCommandPack commandPack, AntologyCommand<? extends Identifiable> command) {
    Identifiable data = command.getData();
    switch (command.getAction()) {
    case CREATE:
      saveRelationship((Relationship) data);
      command.setDataId(data.getId());
      break;
    case DELETE:
      // The delete uses the id stored on the command, not the id of the data object.
      removeRelationship(command.getDataId());
      break;
    case UPDATE:
      updateRelationship((Relationship) data);
      break;
    default:
      break;
    }
  }

  private void processItemPropertyCommand(AnthologyCommandPack commandPack, AntologyCommand<? extends Identifiable> command) {
    ItemProperty itemProperty = (ItemProperty) command.getData();
    switch (command.getAction()) {
    case CREATE:
      // The entity is built on a fresh bean; create assigns its id, which is copied back before
      // the locales are written, so each locale row points at the new property.
      IP entity = anthologyEntityFactory.buildEntity(itemProperty, 
          itemPropertyDao.newBeanInstance());
      itemPropertyDao.create(entity);
      itemProperty.setId(entity.getId());
      saveItemPropertyLocales(itemProperty.getId(), itemProperty.getLocales());
      command.setDataId(itemProperty.getId());
      break;
    case DELETE:
      // Locale rows go first, then the property they reference by id.
      itemPropertyLocaleDao.removeByPropertyId(itemProperty.getId());
      itemPropertyDao.delete(itemProperty.getId());
      break;
    case UPDATE:
      final IP ipe = itemPropertyDao.findByPK(itemProperty.getId());
      // A missing row throws a RuntimeException; because executeCommands is @Transactional, Spring
      // then rolls back the whole pack, including earlier commands.
      if(ipe == null) {
        log.warn("Can't find item property for update, ip= {}", itemProperty);
        throw new RuntimeException("Can't find item property for update, ip= " + itemProperty);
      }
      
      IP entity1 = anthologyEntityFactory.buildEntity(itemProperty, ipe);
      // Locale values are replaced, not merged: all existing rows for the property are removed,
      // and one row is re-created for each non-null entry.
      itemPropertyLocaleDao.removeByPropertyId(itemProperty.getId());
      saveItemPropertyLocales(itemProperty.getId(), itemProperty.getLocales());
      itemPropertyDao.update(entity1);
      break;
    default:
      break;
    }

  }

  private void processRelationshipPropertyCommand(AnthologyCommandPack commandPack, AntologyCommand<? extends Identifiable> command) {
    RelationshipProperty data = (RelationshipProperty) command.getData();
    switch (command.getAction()) {
    case CREATE:
      RP buildEntity = anthologyEntityFactory.buildEntity(data, relationshipPropertyDao.newBeanInstance());
      relationshipPropertyDao.create(buildEntity);
      // Locale rows take the id that create assigned to the new property entity.
      saveRelationshipPropertyLocales(buildEntity.getId(), data.getLocales());
      command.setDataId(buildEntity.getId());
      break;
    case DELETE:
      relationshipPropertyLocaleDao.removeByPropertyId(command.getDataId());
      relationshipPropertyDao.delete(command.getDataId());
      break;
    case UPDATE:
      // Locales are replaced first; the property row is then updated from an entity built on a
      // fresh bean rather than a row loaded by id.
      relationshipPropertyLocaleDao.removeByPropertyId(data.getId());
      saveRelationshipPropertyLocales(data.getId(), data.getLocales());

      RP buildEntity2 = anthologyEntityFactory.buildEntity(data, relationshipPropertyDao.newBeanInstance());
      relationshipPropertyDao.update(buildEntity2);
      break;
    default:
      break;
    }

  }

  /**
   * The item row is created first so its generated id is on the model before its properties are
   * saved.
   */
  private void saveItem(Item item) {
    I itemEntity = anthologyEntityFactory.buildEntity(item, itemDao.newBeanInstance());
    itemDao.create(itemEntity);
    item.setId(itemEntity.getId());

    Collection<ItemProperty> properties = item.getProperties();
    for (ItemProperty itemProperty : properties) {
      // The property's id is cleared before building, so the created row takes the id assigned by
      // create, which is then copied back onto the model.
      itemProperty.setId(null);
      IP itemPropertyEntity = anthologyEntityFactory.buildEntity(itemProperty, itemPropertyDao.newBeanInstance());
      itemPropertyDao.create(itemPropertyEntity);
      itemProperty.setId(itemPropertyEntity.getId());
      saveItemPropertyLocales(itemPropertyEntity.getId(), itemProperty.getLocales());
    }
  }

  /**
   * The array is indexed by LocaleId ordinal, and null entries are skipped; for example {"A",
   * null, "B"} creates two rows, for LocaleId.values()[0] and [2]. An array longer than
   * LocaleId.values() throws ArrayIndexOutOfBoundsException, and a null array throws
   * NullPointerException.
   */
  private void saveItemPropertyLocales(Long itemPropertyId, String[] locales) {
    for (int i = 0; i < locales.length; i++) {
      if (locales[i] != null) {
        IPL ipl = itemPropertyLocaleDao.newBeanInstance();
        ipl.setLocaleId(LocaleId.values()[i]);
        ipl.setPropertyId(itemPropertyId);
        ipl.setValue(locales[i]);
        itemPropertyLocaleDao.create(ipl);
      }
    }
  }

  /**
   * Same ordinal-to-locale mapping as for item property locales, but writing relationship property
   * locale rows.
   */
  private void saveRelationshipPropertyLocales(Long relationshipPropertyId, String[] locales) {
    for (int i = 0; i < locales.length; i++) {
      if (locales[i] != null) {
        RPL ipl = relationshipPropertyLocaleDao.newBeanInstance();
        ipl.setLocaleId(LocaleId.values()[i]);
        ipl.setPropertyId(relationshipPropertyId);
        ipl.setValue(locales[i]);
        relationshipPropertyLocaleDao.create(ipl);
      }
    }
  }

  /**
   * The relationship row is created first because its generated id becomes each property's dataId.
   */
  private void saveRelationship(Relationship relationship) {
    R relationshipEntity = anthologyEntityFactory.buildEntity(relationship, relationshipDao.newBeanInstance());
    relationshipDao.create(relationshipEntity);
    relationship.setId(relationshipEntity.getId());

    Collection<RelationshipProperty> properties = relationship.getProperties();
    for (RelationshipProperty relationshipProperty : properties) {
      RP relationshipPropertyEntity = anthologyEntityFactory.buildEntity(relationshipProperty, relationshipPropertyDao
          .newBeanInstance());
      // This dataId is what load() uses to attach the property back to its relationship.
      relationshipPropertyEntity.setDataId(relationshipEntity.getId());
      relationshipPropertyDao.create(relationshipPropertyEntity);
      relationshipProperty.setId(relationshipPropertyEntity.getId());
      saveRelationshipPropertyLocale(relationshipPropertyEntity.getId(), relationshipProperty.getLocales());
    }
  }

  /**
   * The relationship's properties are replaced wholesale: the old locale and property rows are
   * removed, then every property on the model is re-created with new ids.
   */
  private void updateRelationship(Relationship relationship) {
    R relationshipEntity = anthologyEntityFactory.buildEntity(relationship, relationshipDao.newBeanInstance());
    relationshipDao.update(relationshipEntity);

    // Locale rows are removed before the property rows they reference.
    relationshipPropertyLocaleDao.removeByRelationship(relationship.getId());
    relationshipPropertyDao.removeByRelationship(relationship.getId());

    for (RelationshipProperty relationshipProperty : relationship.getProperties()) {
      RP entity = anthologyEntityFactory.buildEntity(relationshipProperty, relationshipPropertyDao.newBeanInstance());
      relationshipPropertyDao.create(entity);
      relationshipProperty.setId(entity.getId());
      saveRelationshipPropertyLocale(relationshipProperty.getId(), relationshipProperty.getLocales());
    }
  }

  /**
   * Writes one locale row per non-null array entry, with the locale taken from the entry's index
   * in LocaleId.values().
   */
  private void saveRelationshipPropertyLocale(Long relationshipPropertyId, String[] locales) {
    for (int i = 0; i < locales.length; i++) {
      if (locales[i] != null) {
        RPL rpl = relationshipPropertyLocaleDao.newBeanInstance();
        rpl.setLocaleId(LocaleId.values()[i]);
        rpl.setPropertyId(relationshipPropertyId);
        rpl.setValue(locales[i]);
        relationshipPropertyLocaleDao.create(rpl);
      }
    }
  }

  /**
   * Deletes dependents before the item: item property locales, item properties, relationship
   * property locales, relationship properties, the item's relationships, and finally the item row.
   */
  public void removeItem(Long itemId) {
    itemPropertyLocaleDao.removeByItemId(itemId);
    itemPropertyDao.removeByItemId(itemId);
    relationshipPropertyLocaleDao.removeByItemId(itemId);
    relationshipPropertyDao.removeByItemId(itemId);
    relationshipDao.removeByItem(itemId);
    
    itemDao.delete(itemId);
  }

  /**
   * Removes the relationship's property locales and properties before deleting the relationship
   * row itself.
   */
  private void removeRelationship(Long relationshipId) {
    relationshipPropertyLocaleDao.removeByRelationship(relationshipId);
    relationshipPropertyDao.removeByRelationship(relationshipId);
    relationshipDao.delete(relationshipId);
  }

  /**
   * No-op hook that load() calls for each item failing checkItem, passing the item's entity and
   * the full list of loaded relationship entities.
   */
  protected void processInvaildItem(I itemEntity, List<R> relationships) {
    
  }

}
