package unnamed;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map implementation that stores its values in references created by a factory.
 * <p>
 * Null values are stored using the internal map as placeholder.
 * If purging is enabled (the default), all cleared references are removed
 * whenever a cleared value is encountered while unwrapping.
 * <p>
 * This implementation is <em>not</em> thread safe.
 */
public class SoftReferenceMap<K, V> implements Map<K, V>
{
	/**
	 * Wraps every stored value; the reference type decides when values may be collected.
	 */
	private final ReferenceFactory<? extends Reference<V>, V> referenceFactory;
	private final HashMap<K, Reference<V>> map;
	private final boolean purgeOnGet;

	public SoftReferenceMap(ReferenceFactory<? extends Reference<V>, V> referenceFactory)
	{
		this(referenceFactory, true);
	}

	public SoftReferenceMap(ReferenceFactory<? extends Reference<V>, V> referenceFactory, boolean purgeOnGet)
	{
		this.referenceFactory = referenceFactory;
		this.purgeOnGet = purgeOnGet;
		map = new HashMap<K, Reference<V>>();
	}

	@Override
	public int size()
	{
		return map.size();
	}

	@Override
	public boolean isEmpty()
	{
		return map.isEmpty();
	}

	@Override
	public boolean containsKey(Object key)
	{
		return map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value)
	{
		// A search for null must match the placeholder that put stores for null values.
		value = maskNull(value);
		for (Reference<V> valueRef : map.values()) {
			// A cleared reference yields null, which never equals the masked value, so collected
			// values never match.
			if (value.equals(valueRef.get())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public V get(Object key)
	{
		return unwrap(map.get(key));
	}

	@Override
	public V put(K key, V value)
	{
		// A null value is stored as the placeholder, so a stored null stays distinct from a
		// collected value.
		return unwrap(map.put(key, referenceFactory.create(maskNull(value))));
	}

	@Override
	public V remove(Object key)
	{
		return unwrap(map.remove(key));
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m)
	{
		for (Map.Entry<? extends K, ? extends V> entry : m.entrySet()) {
			map.put(entry.getKey(), referenceFactory.create(maskNull(entry.getValue())));
		}
	}

	@Override
	public void clear()
	{
		map.clear();
	}

	@Override
	public Set<K> keySet()
	{
		return map.keySet();
	}

	@Override
	public Collection<V> values()
	{
		// copy, as unwrapping may purge the map
		Collection<Reference<V>> refs = new ArrayList<Reference<V>>(map.values());
		Collection<V> result = new ArrayList<V>(refs.size());
		for (Reference<V> ref : refs) {
			result.add(unwrap(ref));
		}
		return result;
	}

	@Override
	public Set<Entry<K, V>> entrySet()
	{
		// copy, as unwrapping may purge the map
		Collection<Map.Entry<K, Reference<V>>> entries = new ArrayList<Map.Entry<K, Reference<V>>>(map.entrySet());
		Set<Map.Entry<K, V>> result = new HashSet<Map.Entry<K, V>>();
		for (Map.Entry<K, Reference<V>> entry : entries) {
			result.add(new MapEntry(this, entry.getKey(), unwrap(entry.getValue())));
		}
		return result;
	}

	/**
	 * Test whether an object was cleared.
	 *
	 * @param key the key to look up
	 * @return <code>true</code> if the data object associated with the given key has been collected
	 */
	@SuppressWarnings("SuspiciousMethodCalls")
	public boolean isCleared(K key)
	{
		// Precondition: the key must be mapped, otherwise map.get returns null and this
		// dereference throws.
		return map.get(key).get() == null;
	}

	/**
	 * Remove all entries that have been collected.
	 */
	public void purgeCleared()
	{
		// The keys are copied first because removing entries while iterating the live key set
		// would throw ConcurrentModificationException.
		for (Object key : new ArrayList<Object>(map.keySet())) {
			//noinspection unchecked
			if (isCleared((K) key)) {
				map.remove(key);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private V maskNull(Object obj)
	{
		// The private internal map serves as the null placeholder; callers can never store it
		// themselves, so it is unambiguous.
		return obj != null ? (V) obj : (V) map;
	}

	private V unwrap(Reference<V> ref)
	{
		if (ref == null) {
			return null;
		}
		V val = ref.get();
		if (purgeOnGet) {
			if (val == null) {
				// A single cleared value triggers a full purge, which scans every entry.
				purgeCleared();
			}
		}
		// The placeholder turns back into null, so a stored null, a collected value and a missing
		// key all read as null.
		return val != map ? val : null;
	}
}
