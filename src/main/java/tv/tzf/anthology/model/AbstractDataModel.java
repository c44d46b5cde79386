/*
 * Holds an in-memory index of data objects by id and by type id, and keeps it in sync with the
 * event dispatcher. registerListeners subscribes to create, delete and update commands for the
 * object type and for its property type, and routes them to add, remove, update and the property
 * methods. A delete that actually removes something is echoed as a DELETED event carrying the
 * removed object. Both maps must be changed together so getById and getByType agree.
 */
package tv.tzf.anthology.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import tv.tz.catalog.MultiValueHashMap;
import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.data.AbstractData;
import tv.tzf.anthology.data.AbstractProperty;
import tv.tzf.anthology.event.AnthologyEvent;
import tv.tzf.anthology.event.AnthologyEventDispatcher;
import tv.tzf.anthology.event.AnthologyEventListener;
import tv.tzf.anthology.event.AntologyActionEnum;
import tv.tzf.anthology.event.AntologyCommand;

public abstract class AbstractDataModel<T extends AbstractData> {

	@Inject
	protected AnthologyEventDispatcher eventDispatcher;

	@Inject
	protected TypeModel typeModel;

	protected Map<Long, T> byId = new ConcurrentHashMap<Long, T>();
	protected MultiValueHashMap<Long, T> byType = new MultiValueHashMap<Long, T> ();

	public void add(T t) {
		// Objects without an id are ignored, so they appear in neither index.
		if (t.getId() == null) {
			return;
		}
		byId.put(t.getId(), t);
		byType.put(t.getTypeId(), t);
	}
	public void addAll(List<T> ds) {
		for (T t: ds) {
			add(t);
		}
	}

	public T remove(Long id) {
		if (id == null) {
			return null;
		}
		// The removed object supplies the type id needed to take it out of the type index.
		T t = this.byId.remove(id);
		if (t != null) {
			byType.remove(t.getTypeId(), t);
		}
		return t;
	}

	public T getById(Long id) {
		return id == null ? null : this.byId.get(id);
	}

	public Collection<T> getByType(Long type) {
		return this.byType.values(type);
	}

	public T update(T data) {
		T current = getById(data.getId());
		if (current == null) {
			return null;
		}

		// The object leaves its old type bucket before its type id changes; e.g. moving from type
		// 3 to 5 removes it under 3, then re-adds it under 5. Only status, type and weight are
		// copied here.
		byType.remove(current.getTypeId(), current);
		current.setStatusId(data.getStatusId());
		current.setTypeId(data.getTypeId());
		current.setWeight(data.getWeight());
		byType.put(current.getTypeId(), current);

		return current;
	}

	protected void addProperty(AbstractProperty<T> property) {
		// The owner is found by the property's data id, and the change is delegated to that owning
		// object.
		T owner = getById(property.getDataId());
		owner.addProperty(property);
	}

	protected AbstractProperty<T> removeProperty(AbstractProperty<T> property) {
		T owner = getById(property.getDataId());
		return owner.removeProperty(property);
	}

	protected void updateProperty(AbstractProperty<T> property) {
		T owner = getById(property.getDataId());
		owner.updateProperty(property);
	}


	abstract AnthologyObjectEnum getObjectType();
	abstract AnthologyObjectEnum getObjectPropertyType();

	void registerListeners() {

		eventDispatcher.addListener(getObjectType(), new AnthologyEventListener<T>() {

			@Override
			public void handleEvent(AnthologyEvent<T> event) {

				// Actions other than CREATE, DELETE and UPDATE have no effect.
				switch (event.getCommand().getAction()) {
				case CREATE:
					add(event.getCommand().getData());
					break;
				case DELETE:
					// Only a real removal is announced; the DELETED event lets other listeners,
					// such as the anthology key index, clean up using the removed object.
					T t = remove(event.getCommand().getDataId());
					if (t != null) {
						AntologyCommand<T> command = new AntologyCommand<T>(AntologyActionEnum.DELETED, event.getCommand().getObjectEnum(), t);
						eventDispatcher.fireEvent(new AnthologyEvent<T>(command));
					}
					break;
				case UPDATE:
					update(event.getCommand().getData());
					break;
				}

			}

		});

		// The property listener is typed with the raw AbstractProperty, hence the unchecked
		// suppression on its handler.
		eventDispatcher.addListener(getObjectPropertyType(), new AnthologyEventListener<AbstractProperty>() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleEvent(AnthologyEvent<AbstractProperty> event) {

				switch (event.getCommand().getAction()) {
				case CREATE:
					addProperty(event.getCommand().getData());
					break;
				case DELETE:
					removeProperty(event.getCommand().getData());
					break;
				case UPDATE:
					updateProperty(event.getCommand().getData());
					break;
				}

			}

		});

	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		// One line per object, in id-map iteration order, each ended by CRLF.
		Collection<T> collection = byId.values();
		for (T t : collection) {
			builder.append(t.toString()).append("\r\n");
		}

		return builder.toString();


	}
}
