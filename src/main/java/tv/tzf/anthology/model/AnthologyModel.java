/*
 * Combines an item model and a relationship model into one anthology graph and keeps a secondary
 * index from merge keys to anthology item ids. enableEvents subscribes to item events so that
 * creating, updating or deleting an anthology-type item keeps that index current and a deleted
 * item's relationships are dropped; it then lets both models register their own listeners.
 * findAnthology takes candidates sharing a merge key and scores them with the merge logic, while
 * copy extracts one item with its relationships and neighbours into another model.
 */
package tv.tzf.anthology.model;

import java.util.Collection;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.event.AnthologyEvent;
import tv.tzf.anthology.event.AnthologyEventDispatcher;
import tv.tzf.anthology.event.AnthologyEventListener;
import tv.tzf.anthology.merge.AnthologyMergeLogic;

public abstract class AnthologyModel {
    /**
     * Minimum compareAntology score for two anthologies to count as the same in findAnthology.
     */
    public static final float MERGE_THRESHOLD = 0.85f;

	@Inject
	protected ItemModel items;

	@Inject
	protected RelationshipModel relationships;

	@Inject
	protected TypeModel typeModel;

	@Inject
	protected AnthologyEventDispatcher eventDispatcher;

	@Inject
	protected AnthologyMergeLogic anthologyMergeLogic;

	/**
	 * Maps a merge key to the ids of anthology items producing it; several anthologies can share
	 * one key.
	 */
	private MultiValueHashMap<String, Long> anthologyKeys = new MultiValueHashMap<String, Long>();

	/**
	 * Runs after injection so the relationship model can resolve items through this model's item
	 * store.
	 */
	@PostConstruct
	public void initRelationships() {
		relationships.setItems(items);
	}

	public ItemModel getItems() {
		return items;
	}

	public RelationshipModel getRelationships() {
		return relationships;
	}

	protected void enableEvents() {
		eventDispatcher.addListener(items.getObjectType(),
				new AnthologyEventListener<Item>() {

					@Override
					public void handleEvent(AnthologyEvent<Item> event) {
						Item anthology = null;
						// DELETED is the echo fired by the item model after a successful removal,
						// so its data is the removed item itself.
						switch (event.getCommand().getAction()) {
						case CREATE:
							anthology = event.getCommand().getData();
							if (anthology.getTypeId().equals(
									ItemTypeEnum.ANTHOLOGY.getId())) {
								createAnthologyKey(anthology);
							}
							break;

						case DELETED:
							anthology = event.getCommand().getData();
							if (anthology.getTypeId().equals(
									ItemTypeEnum.ANTHOLOGY.getId())) {
								removeAnthologyKey(anthology);
							}

							// Remove the relationships of the deleted item
							relationships.remove(anthology, null);
							break;

						case UPDATE:
							anthology = event.getCommand().getData();
							if (anthology.getTypeId().equals(
									ItemTypeEnum.ANTHOLOGY.getId())) {
								updateAnthologyKey(anthology);
							}
							break;
						}

					}

				});

		items.registerListeners();
		relationships.registerListeners();

	}

	private void removeAnthologyKey(Item anthology) {

		if (anthology != null) {
			// The key is recomputed from the item's current data, so it matches only if that data
			// still yields the key it was indexed under.
			String key = anthologyMergeLogic.createAnthologyKey(anthology);
			if (key != null) {
				anthologyKeys.remove(key, anthology.getId());
			}
		}
	}

	private void createAnthologyKey(Item anthology) {

		String key = anthologyMergeLogic.createAnthologyKey(anthology);
		// A null key leaves the anthology unindexed, so findAnthology can never return it.
		if (key != null) {
			anthologyKeys.put(key, anthology.getId());
		}

	}

	private void updateAnthologyKey(Item anthology) {
		// The id is stripped from every key bucket, because the previous key is not known here,
		// then re-indexed under the key derived from the new data.
		for (String existKey : anthologyKeys.keySet()) {
			if (anthologyKeys.containsKey(existKey)) {
				anthologyKeys.remove(existKey, anthology.getId());
			}
		}
		createAnthologyKey(anthology);
	}

	public void copy(Item item, AnthologyModel miniAnthologyModel) {

		// The given item is added as passed; the other endpoint of each relationship is looked up
		// in this model.
		miniAnthologyModel.getItems().add(item);

		Collection<Relationship> relationships = getRelationships().getByItem(
				item.getId());
		for (Relationship relationship : relationships) {
			// Relationships missing either endpoint are skipped entirely.
			if (relationship.getFromItemId() != null
					&& relationship.getToItemId() != null) {

				miniAnthologyModel.getRelationships().add(relationship);
				if (!relationship.getFromItemId().equals(item.getId())) {
					miniAnthologyModel.getItems().add(findItem(relationship.getFromItemId()));
				}
				if (!relationship.getToItemId().equals(item.getId())) {
					miniAnthologyModel.getItems().add(findItem(relationship.getToItemId()));
				}
			}

		}

	}

	public Item findItem(Long itemId) {
		return items.getById(itemId);
	}

	public Item getPersonByName(String personName) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	public Item getOrganizationByName(String personName) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	public Item getTranslationAuthorByName(String name) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	public Item findAnthology(Item anthology1) {

		String key = anthologyMergeLogic.createAnthologyKey(anthology1);

		// A null key yields no candidates, so null is returned.
		if (key != null) {
			Collection<Long> itemIds = anthologyKeys.values(key);

			for (Long itemId : itemIds) {

				Item anthology2 = items.getById(itemId);

				// Candidates are scored in the index's iteration order; e.g. scores 0.90 then 0.95
				// return the first candidate, while 0.84 is skipped.
				float result = anthologyMergeLogic.compareAntology(anthology1, anthology2);

				if (result >= MERGE_THRESHOLD) {
					// Return the first match at or above the threshold
					return anthology2;
				}

			}

		}
		return null;
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		// Items are listed before relationships.
		builder.append(items.toString());
		builder.append(relationships.toString());

		return builder.toString();
	}
	
	/**
	 * Finds an anthology by content type, name, year and locale.
	 */
	public abstract Item findAnthology(ContentTypeEnum type, String name, int year, LocaleId locale);
	
	/**
	 * Finds the categories for a content type.
	 */
	public abstract Collection<Item> findCategory(ContentTypeEnum type);	

}
