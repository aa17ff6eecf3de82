package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hash map which holds its values by soft references, so the garbage collector
 * may drop values when memory runs short. A dropped value reads as if its key
 * were not in the map.
 * <p>
 * This implementation is <em>not</em> thread safe. Its entry set is a
 * read-only snapshot of the values not dropped yet.
 * @param <K> key type
 * @param <V> value type
 */
public class SoftValueHashMap<K, V> extends AbstractMap<K, V> {
  /**
   * Values are held only through soft references, so this map never keeps a value reachable. A
   * null reference from this map means the key was never stored; a cleared reference means the
   * value was dropped.
   */
  @NotNull
  private final HashMap<K, SoftReference<V>> map = new HashMap<>();
  private final boolean purgeOnGet;

  /**
   * Constructor. Only the entry of a dropped value found by {@link #get(Object)} is removed.
   */
  public SoftValueHashMap() {
    this(false);
  }

  /**
   * Constructor.
   * @param purgeOnGet if {@code true}, all entries of dropped values are removed
   *                   whenever {@link #get(Object)} finds a dropped value,
   *                   otherwise only the entry found
   */
  public SoftValueHashMap(boolean purgeOnGet) {
    this.purgeOnGet = purgeOnGet;
  }

  @Override
  public V get(Object key) {
    // A value stored as null yields a reference whose get() is null. It reads as dropped and is
    // removed on the next lookup.
    final SoftReference<V> ref = map.get(key);
    if (ref == null) {
      return null;
    }
    final V value = ref.get();
    if (value == null) {
      if (purgeOnGet) {
        // Scans every entry, so a lookup that hits one dropped value costs time linear in the map
        // size.
        map.values().removeIf(r -> r.get() == null);
      }
      else {
        // Only this key is removed. Other dropped entries stay until they are looked up or
        // entrySet() runs.
        map.remove(key);
      }
    }
    return value;
  }

  @Override
  public boolean containsKey(Object key) {
    // Goes through get(), so a dropped value makes the key absent, and the lookup also purges like
    // get().
    return get(key) != null;
  }

  @Override
  public V put(K key, V value) {
    // The previous value may already be dropped, so null is returned both for a new key and for a
    // replaced dropped value.
    final SoftReference<V> old = map.put(key, new SoftReference<>(value));
    return old != null ? old.get() : null;
  }

  @Override
  public V remove(Object key) {
    final SoftReference<V> old = map.remove(key);
    return old != null ? old.get() : null;
  }

  @Override
  public void clear() {
    map.clear();
  }

  @NotNull
  @Override
  public Set<Entry<K, V>> entrySet() {
    // The snapshot keeps the backing map's iteration order and holds its values strongly, so none
    // of them can be dropped while it is reachable.
    final Map<K, V> snapshot = new LinkedHashMap<>();
    for (Iterator<Entry<K, SoftReference<V>>> it = map.entrySet().iterator();  it.hasNext(); ) {
      final Entry<K, SoftReference<V>> entry = it.next();
      final V value = entry.getValue().get();
      if (value == null) {
        // Building the snapshot also removes dropped entries from the backing map. size() and
        // iteration, which AbstractMap bases on entrySet(), therefore purge too.
        it.remove();
      }
      else {
        snapshot.put(entry.getKey(), value);
      }
    }
    return java.util.Collections.unmodifiableMap(snapshot).entrySet();
  }
}
