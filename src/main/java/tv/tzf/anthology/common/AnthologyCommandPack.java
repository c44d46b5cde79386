/*
 * Collects an ordered list of AntologyCommand objects. Each command pairs an action (CREATE,
 * UPDATE, DELETE) with an object kind (item, item property, relationship, relationship property)
 * and the object itself, and the pack also carries the user id, date and content id. Callers fill
 * a pack and hand it to the sync manager in one step. Only addItem and addRelationship drop
 * repeats by id; every other method appends unconditionally. The property-create methods clear the
 * object's id. Nothing here is synchronized.
 */
package tv.tzf.anthology.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.data.RelationshipProperty;
import tv.tzf.anthology.event.AntologyActionEnum;
import tv.tzf.anthology.event.AntologyCommand;

/**
 * Набор комманд для анталогии
 */
public class AnthologyCommandPack {
	private static final Logger log = LoggerFactory.getLogger(AnthologyCommandPack.class);

	/**
	 * Only stored and returned here.
	 */
	private boolean isNewAntology;
	/**
	 * Epoch milliseconds, set at construction. toString unboxes it into a Date, so setting it to
	 * null makes toString throw NullPointerException.
	 */
	private Long date;
	private Long userId;
	/**
	 * Null unless setContentId is called.
	 */
	private Long contentId; // ID контента, к котрому относятся команды
	
	// список команд
	private List<AntologyCommand> commands;

	// для защиты от случайного добавления одного и того-же item и relationship по их id
	HashSet<Long> relIds = new HashSet<>();
	/**
	 * Holds only ids seen by addItem or addRelationship in this pack. Objects with a null id are
	 * never recorded, so two new items without ids are both added. Commands passed in through a
	 * constructor or setCommands are not recorded.
	 */
	HashSet<Long> itemIds = new HashSet<>();
	
	public AnthologyCommandPack(Long userId) {
		this.userId = userId;
		date = System.currentTimeMillis();
		commands = new ArrayList<AntologyCommand>();

	}

	/**
	 * Keeps the caller's list itself, so later changes on either side show in both, and the
	 * duplicate sets start empty whatever the list holds.
	 */
	public AnthologyCommandPack(Long userId, List<AntologyCommand> commands) {
		this(userId);
		this.commands = commands;
	}

	public Long getUserId() {
		return userId;
	}

	public List<AntologyCommand> getCommands() {
		return commands;
	}

	public void setCommands(List<AntologyCommand> commands) {
		this.commands = commands;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public boolean isNewAntology() {
		return isNewAntology;
	}

	public void setNewAntology(boolean isNewAntology) {
		this.isNewAntology = isNewAntology;
	}

	/**
	 * Добавить команду:
	 * Необходимо создать item в системе
	 * @param item
	 */
	public void addItem(Item item) {
		// A repeated id logs a warning and adds no command.
		if(item.getId() != null){
			if(itemIds.contains(item.getId())){
				log.warn("Item already exists: {}", item);
				return;
			}else{
				itemIds.add(item.getId()); 
			}
		}
		AntologyCommand<Item> command = new AntologyCommand<>(AntologyActionEnum.CREATE, AnthologyObjectEnum.ITEM, item);
		commands.add(command);
	}

	/**
	 * Добавить команду:
	 * Необходимо обновить item
	 * @param item
	 */
	public void updateItem(Item item) {
		// Produces the same command as changeItem.
		AntologyCommand<Item> command = new AntologyCommand<>(AntologyActionEnum.UPDATE, AnthologyObjectEnum.ITEM, item);
		commands.add(command);
	}

	/**
	 * Добавить команду:
	 * Необходимо создать proprty
	 * @param itemProperty
	 */
	public void addItemProperty(ItemProperty itemProperty) {
		// A null value throws before any command is added.
		if (itemProperty.getValue() == null) {
			throw new RuntimeException("itemProperty's value is null " + itemProperty.getTypeId());
		}
		// Clears the id on the caller's object so the property is sent as new.
		itemProperty.setId(null);
		AntologyCommand<ItemProperty> command = new AntologyCommand<>(AntologyActionEnum.CREATE, AnthologyObjectEnum.ITEM_PROPERTY, itemProperty);
		commands.add(command);
	}
	
	/**
	 * Добавить команду:
	 * Необходимо обновить proprty
	 * @param itemProperty
	 */
	public void updateItemProperty(ItemProperty itemProperty) {
		// Unlike addItemProperty, keeps the property's id so the existing record is targeted.
		if (itemProperty.getValue() == null) {
			throw new RuntimeException("itemProperty's value is null " + itemProperty.getTypeId());
		}
		AntologyCommand<ItemProperty> command = new AntologyCommand<>(AntologyActionEnum.UPDATE, AnthologyObjectEnum.ITEM_PROPERTY, itemProperty);
		commands.add(command);
	}

	public void addRelationship(Relationship relationship) {
		if(relationship.getId() != null){
			if(relIds.contains(relationship.getId())){
				log.warn("relationship already exists: {}", relationship);
				return;
			}else{
				relIds.add(relationship.getId());
			}
		}
		if (relationship.getFromItem() == null || relationship.getToItem() == null) {
			throw new RuntimeException("relationship's items is null " + relationship.getTypeId());
		}
		AntologyCommand<Relationship> command = new AntologyCommand<>(AntologyActionEnum.CREATE, AnthologyObjectEnum.RELATIONSHIP, relationship);
		commands.add(command);
	}
	
	/**
	 * Добавить команду:
	 * Необходимо обновить relationship
	 * @param relationship
	 */
	public void updateRelationship(Relationship relationship) {
		if (relationship.getFromItem() == null || relationship.getToItem() == null) {
			throw new RuntimeException("relationship's items is null " + relationship.getTypeId());
		}
		AntologyCommand<Relationship> command = new AntologyCommand<>(AntologyActionEnum.UPDATE, AnthologyObjectEnum.RELATIONSHIP, relationship);
		commands.add(command);
	}

	/**
	 * No duplicate check; removing the same item twice adds two delete commands.
	 */
	public void removeItem(Item item) {
		AntologyCommand<Item> command = new AntologyCommand<>(AntologyActionEnum.DELETE, AnthologyObjectEnum.ITEM, item);
		commands.add(command);
	}
	
	/**
	 * Добавить команду:
	 * Необходимо обновить item
	 * @param item
	 */
	public void changeItem(Item item){
		AntologyCommand<Item> command = new AntologyCommand<>(AntologyActionEnum.UPDATE, AnthologyObjectEnum.ITEM, item);
		commands.add(command);
	}

	public void addRelationships(Collection<Relationship> relationships) {
		for (Relationship relationship : relationships) {
			addRelationship(relationship);
		}
	}

	public void removeItemProperties(Collection<ItemProperty> properties) {
		for (ItemProperty itemProperty : properties) {
			removeItemProperty(itemProperty);
		}
	}

	public void removeItemProperty(ItemProperty itemProperty) {
		AntologyCommand<ItemProperty> command = new AntologyCommand<>(AntologyActionEnum.DELETE, AnthologyObjectEnum.ITEM_PROPERTY, itemProperty);
		commands.add(command);
	}

	/**
	 * Stops at the first property with a null value, and the commands already appended stay in the
	 * pack.
	 */
	public void addItemProperties(Collection<ItemProperty> properties) {
		for (ItemProperty itemProperty : properties) {
			addItemProperty(itemProperty);
		}
	}

	public void removeRelationships(Collection<Relationship> descriptionRels) {
		for (Relationship relationship : descriptionRels) {
			removeRelationship(relationship);
		}
	}

	public void removeRelationship(Relationship relationship) {
		AntologyCommand<Relationship> command = new AntologyCommand<>(AntologyActionEnum.DELETE, AnthologyObjectEnum.RELATIONSHIP, relationship);
		commands.add(command);
	}

	public Long getContentId() {
		return contentId;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	/**
	 * добавить команду на добавления relationship property
	 * @param relationshipProperty
	 */
	public void addRelationshipProperty(RelationshipProperty relationshipProperty) {
		if (relationshipProperty.getValue() == null) {
			throw new RuntimeException("relationship property's value is null " + relationshipProperty.getTypeId());
		}
		// As in addItemProperty, the caller's object loses its id.
		relationshipProperty.setId(null);
		AntologyCommand<RelationshipProperty> command = new AntologyCommand<>(AntologyActionEnum.CREATE, AnthologyObjectEnum.RELATIONSHIP_PROPERTY, relationshipProperty);
		commands.add(command);
	}
	/**
	 * добавить команду на обновления relationship property
	 * @param relationshipProperty
	 */
	public void updateRelationshipProperty(RelationshipProperty relationshipProperty) {
		if (relationshipProperty.getValue() == null) {
			throw new RuntimeException("relationshipProperty's value is null " + relationshipProperty.getTypeId());
		}
		AntologyCommand<RelationshipProperty> command = new AntologyCommand<>(AntologyActionEnum.UPDATE, AnthologyObjectEnum.RELATIONSHIP_PROPERTY, relationshipProperty);
		commands.add(command);
	}

	@Override
	public String toString() {
		// The hash code tells packs apart in logs; size is the number of commands.
		return "AnthologyCommandPack [hashcode = "+hashCode()+", date=" + new Date(date)
				+ ", userId=" + userId + ", contentId=" + contentId + ", size=" + commands.size() + "]";
	}
	
	
	/**
	 * For a pack with two commands, the output is the toString header, "{", two tab-indented
	 * command lines, then "} END".
	 */
	public String printCommandPack(){
		StringBuilder sb = new StringBuilder();
		sb.append(toString());
		sb.append("{\n");
		for (AntologyCommand command : commands) {
			sb.append("\t");
			sb.append(command.toString());
			sb.append("\n");
		}
		sb.append("} END");
		return sb.toString();
	}
	
}
