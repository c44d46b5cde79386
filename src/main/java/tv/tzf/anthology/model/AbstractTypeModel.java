/*
 * Indexes types by id and by name in two HashMaps that add and remove keep in step; lookups return
 * null when absent.
 */
package tv.tzf.anthology.model;

import java.util.HashMap;
import java.util.Map;

import tv.tzf.anthology.type.AbstractType;

public class AbstractTypeModel<T extends AbstractType> {

	private Map<Long, T> byId = new HashMap<Long, T> ();
	private Map<String, T> byName = new HashMap<String, T> ();
	
	public T getById(Long id) {
		return byId.get(id);
	}
	
	public T getByName(String name) {
		return byName.get(name);
	}
	
	public T remove(Long id) {
		T remove = byId.remove(id);
		if (remove != null) {
			// The name entry is removed using the removed type's own name.
			byName.remove(remove.getName());
		}
		return remove;
	}

	public void add(T type) {
		byId.put(type.getId(), type);
		byName.put(type.getName(), type);
	}
}
