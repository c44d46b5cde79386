/*
 * Generic data-access contract over one entity type T: create, merge, update and delete single or
 * all instances, look one up by primary key, list all or a page of them, count them, and control
 * the underlying session through evict, flush and clearSession.
 */
package tv.tz.catalog.persistent;

import java.io.Serializable;
import java.util.List;

public interface BaseDao<T> { 
	
	public T newBeanInstance();
	
	public void create(T instance);
	
	public T merge(T instance);
	
	/**
	 * Two delete overloads: this one needs only the primary key, the next one the instance itself.
	 */
	public void delete(Serializable pk);
	
	public void delete(T instance);
	
	public void deleteAll();
	
	public void update(T instance);
	
	public void updateAll(List<T> instances);
	
	public T findByPK(Serializable pk);
	
	public T findByPKforUpgrade(Serializable pk);
	
	public List<T> findAll();
	
	public Long countAll();
	
	/**
	 * rows and page together pick one slice of the full list; how pages are numbered is left to
	 * each implementation.
	 */
	public List<T> findAll(final int rows, final int page);
	
	public List<T> findAllOrdered(final String orderBy, final int rows, final int page);
	
	public void evict(Object instance);
	
	public void flush();
	
	public void clearSession();
	
}
