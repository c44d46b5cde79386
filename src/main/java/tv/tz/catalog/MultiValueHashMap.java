/*
 * Maps each key to a collection of values held in a ConcurrentHashMap, with the kind of collection
 * chosen by a factory that is the concurrent-set factory unless one is passed in or copied from
 * another instance. Writes go through getOrCreate, which creates a key's collection on first use,
 * so put and putAll add to that collection instead of replacing it. Most key-based reads fetch the
 * key's collection and answer from it, giving null, false or zero for a null or absent key, while
 * size and values walk all collections. Removing values leaves the key's collection in place,
 * possibly empty; only removeAll and clear drop keys.
 */
package tv.tz.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("rawtypes" )
public class MultiValueHashMap<K, V> {
    /**
     * Key to its value collection; a collection may be empty after removals, and keySet,
     * containsKey and clear work on this map directly.
     */
    protected ConcurrentHashMap<K, Collection<V>> map;
    /**
     * Creates each new per-key collection and the flattened result of values(); its collection
     * type decides whether duplicates are kept and in what order values iterate.
     */
    protected ICollectionFactory<V> collectionFactory;

    ///////////////////////////////////////////////////////////////////////////
    // Default constructors                                                  //
    ///////////////////////////////////////////////////////////////////////////
    public MultiValueHashMap() {
        this.map = new ConcurrentHashMap<K, Collection<V>>();
        this.collectionFactory = SET_FACTORY;
    }

    /**
     * Copies the keys and the value collections of the given map.
     */
    @SuppressWarnings("unchecked")
    public MultiValueHashMap(MultiValueHashMap<K, V> orig) {
        // Each key gets a fresh collection from the same factory filled with the original's
        // values, so later adds or removals on either instance don't show in the other; the value
        // objects themselves are shared.
        this.map = new ConcurrentHashMap<K, Collection<V>>();
        ICollectionFactory<V> collectionFactory = this.collectionFactory = orig.collectionFactory;
        Set<K> keySet = orig.keySet();
        for (K k : keySet) {
            Collection<V> origValues = orig.values(k);
            Collection<V> values = null;
            if (origValues != null) {
                values = collectionFactory.createCollection();
                values.addAll(origValues);
            }
            this.map.put(k, values);
        }
    }

    /**
     * Copies a map whose values are MultiValueHashMap instances into a new HashMap, deep-copying
     * each one through the copy constructor and keeping null values as null; any other value type
     * fails the cast with ClassCastException.
     */
    public static Map clone(Map origMap) {
        Map map = new HashMap();
        Set keySet = origMap.keySet();
        for (Object origKey : keySet) {
            MultiValueHashMap origValue = (MultiValueHashMap) origMap.get(origKey);
            MultiValueHashMap value = null;
            if (origValue != null) {
                value = new MultiValueHashMap(origValue);
            }
            map.put(origKey, value);
        }
        return map;
    }

    public MultiValueHashMap(ICollectionFactory<V> collectionFactory) {
        this.map = new ConcurrentHashMap<K, Collection<V>>();
        this.collectionFactory = collectionFactory;
    }

    public MultiValueHashMap(int initialCapacity, float loadFactor) {
        this.map = new ConcurrentHashMap<K, Collection<V>>(initialCapacity, loadFactor);
        this.collectionFactory = SET_FACTORY;
    }

    public MultiValueHashMap(int initialCapacity) {
        this.map = new ConcurrentHashMap<K, Collection<V>>(initialCapacity);
        this.collectionFactory = SET_FACTORY;
    }

    /**
     * The mappings are copied but each collection object is shared with the caller, so the
     * caller's later changes to a collection show here.
     */
    public MultiValueHashMap(Map<? extends K, ? extends Collection<V>> m) {
        this.map = new ConcurrentHashMap<K, Collection<V>>(m);
        this.collectionFactory = SET_FACTORY;
    }

    /**
     * Scans every key's collection until one contains the value, so the cost grows with the number
     * of keys and values.
     */
    public boolean containsValue(Object value) {
        for (Collection<V> collection : map.values()) {
            if (collection.contains(value)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsValue(Object key, Object value) {
        if (key == null) {
            return false;
        }
        Collection<V> collection = map.get(key);
        return collection == null ? false : collection.contains(value);
    }

    /**
     * Same as the two-argument check but equality is decided by the caller's Equlable, with each
     * stored value passed first and the searched value second.
     */
    public boolean containsValue(K key, V value, Equlable<V> equlable) {
        if (key == null) {
            return false;
        }
        Collection<V> collection = map.get(key);
        if (collection == null) {
            return false;
        }
        for (V obj : collection) {
            if (equlable.isEqual(obj, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized so that two threads putting under a new key at once get the same collection;
     * without it each could create its own and the later map.put would drop the other's value.
     */
    protected synchronized Collection<V> getOrCreate(K key) {
        if (key == null) {
            return null;
        }
        Collection<V> collection = map.get(key);
        if (collection == null) {
            collection = collectionFactory.createCollection();
            map.put(key, collection);
        }
        return collection;
    }

    @SuppressWarnings({ "cast", "RedundantCast" })
    public V put(K key, V value) {
        // Always returns null rather than a previous value, since adding never replaces one; with
        // the default set factory a value already under the key is not added twice.
        getOrCreate(key).add(value);
        return null;
    }

    /**
     * Counts values, not keys: keys a→{1,2} and b→{2} give 3. totalSize computes the same sum.
     */
    public int size() {
        int size = 0;

        Collection<Collection<V>> values = map.values();
        for (Collection<V> collection : values) {
            if (collection != null) {
                size += collection.size();
            }
        }
        return size;
    }

    public int totalSize() {
        int size = 0;
        Collection<Collection<V>> values = map.values();
        for (Collection<V> collection : values) {
            if (collection != null) {
                size += collection.size();
            }
        }
        return size;
    }

    public int size(K key) {
        if (key == null) {
            return 0;
        }
        Collection<V> collection = map.get(key);
        return collection == null ? 0 : collection.size();
    }

    /**
     * True when every collection is empty, so keys left with empty collections after removals
     * still count as empty here while containsKey reports them.
     */
    public boolean isEmpty() {
        Collection<Collection<V>> values = map.values();
        for (Collection<V> collection : values) {
            if (!collection.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean containsKey(K key) {
        if (key == null) {
            return false;
        }
        return map.containsKey(key);
    }

    public V getAny(Object key) {
        if (key == null) {
            return null;
        }
        return getFirst(map.get(key));
    }

    /**
     * Which element is first follows the collection's iteration order; for the default concurrent
     * set that order is unspecified, so getAny and removeAny may return any of the key's values.
     */
    protected V getFirst(Collection<V> collection) {
        if ((collection == null) || collection.isEmpty()) {
            return null;
        }
        return collection.iterator().next();
    }

    /**
     * Returns null, not an empty iterator, for a null or absent key.
     */
    public Iterator<V> iterator(K key) {
        if (key == null) {
            return null;
        }
        Collection<V> collection = map.get(key);
        return collection == null ? null : collection.iterator();
    }

    public V removeAny(K key) {
        if (key == null) {
            return null;
        }
        Collection<V> collection = map.get(key);
        if ((collection == null) || collection.isEmpty()) {
            return null;
        }
        if (collection.isEmpty()) {
            return null;
        }
        // Removes through the iterator so the element taken is the one returned; the key stays
        // mapped even if this empties its collection.
        Iterator<V> iterator = collection.iterator();
        V value = iterator.next();
        iterator.remove();
        return value;
    }

    /**
     * Drops the key entirely and hands back its collection, or null if the key was absent.
     */
    public Collection<V> removeAll(K key) {
        if (key == null) {
            return null;
        }
        return map.remove(key);
    }

    /**
     * Returns the passed value when the collection reports it removed and null otherwise, so a
     * null return can't tell a missing key from a missing value.
     */
    public V remove(K key, V value) {
        if (key == null) {
            return null;
        }
        Collection<V> collection = map.get(key);
        if (collection == null) {
            return null;
        }
        if (collection.remove(value)) {
            return value;
        } else {
            return null;
        }
    }

    /**
     * Removes only the first stored value that the Equlable matches, in iteration order, and
     * returns that stored element rather than the argument.
     */
    public V remove(K key, V value, Equlable<V> equlable) {
        if (key == null) {
            return null;
        }
        Collection<V> collection = map.get(key);
        if (collection == null) {
            return null;
        }
        for (Iterator<V> iterator = collection.iterator(); iterator.hasNext(); ) {
            V obj = iterator.next();
            if (equlable.isEqual(obj, value)) {
                iterator.remove();
                return obj;
            }
        }
        return null;
    }

    /**
     * Adds one value per entry of m, appending to any values already under that key.
     */
    public void putAll(Map< ? extends K, ? extends V> m) {
        Set< ? extends K> keySet = m.keySet();
        for (K k : keySet) {
            this.put(k, m.get(k));
        }
    }

    public void putAll(K key, Collection<V> values) {
        getOrCreate(key).addAll(values);
    }

    public void clear() {
        map.clear();
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    /**
     * Flattens all collections into a new one from the factory; with set factories values shared
     * by keys merge, so a→{1,2}, b→{2} yields {1,2} of size 2 though size() gives 3.
     */
    public Collection<V> values() {
        Collection<V> collection = collectionFactory.createCollection();
        Collection<Collection<V>> allCollections = map.values();

        for (Collection<V> valueCollection : allCollections) {
            collection.addAll(valueCollection);
        }
        return collection;
    }

    /**
     * Returns the live collection, creating and storing an empty one for an absent key, so after
     * this call containsKey(key) is true; a null key gives null.
     */
    public Collection<V> values(K key) {
        return getOrCreate(key);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Interfaces
    ///////////////////////////////////////////////////////////////////////////
    public interface ICollectionFactory<V> {
        /**
         * The int overload passes a size hint; LINKEDLIST_FACTORY and TREESET_FACTORY ignore it.
         */
        public Collection<V> createCollection(int size);
        public Collection<V> createCollection();
    }

    /**
     * Caller-defined equality used instead of equals by the containsValue and remove overloads
     * that take it.
     */
    public interface Equlable<V> {
        public boolean isEqual(V obj1, V obj2);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Useful
    ///////////////////////////////////////////////////////////////////////////
    public static final ICollectionFactory ARRAYLIST_FACTORY = new ICollectionFactory() {
        public Collection createCollection(int size) {
            return new ArrayList(size);
        }
        public Collection createCollection() {
            return new ArrayList();
        }
    };

    public static final ICollectionFactory LINKEDLIST_FACTORY = new ICollectionFactory() {
        public Collection createCollection(int size) {
            return new LinkedList();
        }
        public Collection createCollection() {
            return new LinkedList();
        }
    };

    /**
     * Default factory: a set backed by a ConcurrentHashMap, so duplicate values under a key
     * collapse, null values are rejected, and the set can be read and changed from several
     * threads.
     */
    public static final ICollectionFactory SET_FACTORY = new ICollectionFactory() {
        @SuppressWarnings({ "unchecked", "cast", "RedundantCast" })
        public Collection createCollection(int size) {
            return Collections.newSetFromMap(new ConcurrentHashMap(size));
        }
        @SuppressWarnings({ "unchecked" })
        public Collection createCollection() {
            return Collections.newSetFromMap(new ConcurrentHashMap());
        }
    };

    /**
     * TreeSet with natural ordering, so values must be mutually Comparable and iterate sorted.
     */
    public static final ICollectionFactory TREESET_FACTORY = new ICollectionFactory() {
        public Collection createCollection(int size) {
            return new TreeSet();
        }
        public Collection createCollection() {
            return new TreeSet();
        }
    };
}
