/*
 * Keeps properties in a plain HashMap keyed by id; adding one with an existing id replaces the
 * earlier entry.
 */
package tv.tzf.anthology.model;

import java.util.HashMap;
import java.util.Map;

import tv.tzf.anthology.data.AbstractProperty;

public class AbstractPropertyModel<T extends AbstractProperty> {
	
	Map<Long, T> byId = new HashMap<Long, T>();
	
	public void add(T t) {
		byId.put(t.getId(), t);
	}
	
	public T remove(Long id) {
		return byId.remove(id);
	}
	
	public T getById(Long id) {
		return byId.get(id);
	}

}
