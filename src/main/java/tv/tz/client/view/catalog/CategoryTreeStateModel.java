/*
 * Keeps per-content-type tree state for the catalog view: which category ids are expanded and
 * which leaf id is selected, each held in a MultiValueHashMap keyed by ContentTypeEnum. Expanded
 * ids are added by saveExpandedState and trimmed by collapseAll, collapseAllExept and
 * deleteExpandedState, while isExpanded answers lookups. Selection is kept separately, and
 * saveSelectedState clears a type before storing so only the latest leaf stays selected. The two
 * maps are guarded by separate locks, so expansion and selection changes do not block each other.
 */
package tv.tz.client.view.catalog;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentTypeEnum;

@Named
@Scope("prototype")
public class CategoryTreeStateModel {

	/**
	 * Category ids currently expanded, grouped by content type; also the lock object for every
	 * expansion method that synchronizes.
	 */
	private MultiValueHashMap<ContentTypeEnum,Long> expandedState = new MultiValueHashMap<ContentTypeEnum,Long>();
	
	/**
	 * Selected leaf id per content type; also the lock object for the selection methods.
	 */
	private MultiValueHashMap<ContentTypeEnum,Long> selectedLeafItemId = new MultiValueHashMap<ContentTypeEnum,Long>();
	
	
	public Collection<Long> getExpandedState(final ContentTypeEnum contentType){
		return expandedState.values(contentType);
	}
	
	public void collapseAll(final ContentTypeEnum contentType){
		synchronized (expandedState) {
			final Collection<Long> itemIds = expandedState.values(contentType);
			expandedState.values(contentType).removeAll(itemIds);
		}
	}
	
	/**
	 * Drops every expanded id not in selectedCategoryIds, removing through the iterator of the
	 * returned collection; an empty list removes them all.
	 */
	public void collapseAllExept(final ContentTypeEnum contentType, final List<Long> selectedCategoryIds){
		synchronized (expandedState) {
			final Collection<Long> itemIds = expandedState.values(contentType);
			Iterator<Long> iterator = itemIds.iterator();
			while(iterator.hasNext()){
				Long id = iterator.next();
				if(!selectedCategoryIds.contains(id)){
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Removes only the first equal id found, then stops scanning.
	 */
	public void deleteExpandedState(final ContentTypeEnum contentType, final Long itemId){
		synchronized (expandedState) {
			final Collection<Long> itemIds = expandedState.values(contentType);
			Iterator<Long> iterator = itemIds.iterator();
			while(iterator.hasNext()){
				final Long id = iterator.next();
				if(id.equals(itemId)){
					iterator.remove();
					break;
				}
			}
		}
	}
	
	public void saveExpandedState(final ContentTypeEnum contentType, final Long itemId){
		synchronized (expandedState) {
			expandedState.put(contentType, itemId);
		}
	}
	
	public boolean isExpanded(final ContentTypeEnum contentType, final Long itemId){
		synchronized (expandedState) {
			return expandedState.values(contentType).contains(itemId);
		}
	}
	
	public boolean isSelected(final ContentTypeEnum contentType, final Long itemId){
		synchronized (selectedLeafItemId) {
			return selectedLeafItemId.values(contentType).contains(itemId);
		}
	}
	
	/**
	 * removeAll runs before put so a new selection replaces the old one for that type rather than
	 * adding to it.
	 */
	public void saveSelectedState(final ContentTypeEnum contentType, final Long itemId){
		synchronized (selectedLeafItemId) {
			selectedLeafItemId.removeAll(contentType);
			selectedLeafItemId.put(contentType, itemId);
		}
	}
	
	public void deleteSelectedState(final ContentTypeEnum contentType){
		synchronized (selectedLeafItemId) {
			selectedLeafItemId.removeAll(contentType);
		}
	}
	
}
