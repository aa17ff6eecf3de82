/*
 * Keeps the entries in an inner HashMap whose keys are Key wrappers, so hashing and equality go
 * through the HashCoder instead of the keys' own methods. Lookups wrap the probe key without
 * copying it. Put copies the key only when it is new, so the stored key is decoupled from the
 * caller's object. The entry set walks the inner map, unwraps each key on access, and passes
 * setValue and iterator removal straight through to it.
 */
package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Hash map which uses a {@link HashCoder} instead of the keys' own
 * {@link Object#hashCode()} and {@link Object#equals(Object)}.
 * Keys are copied when they are stored, so later changes of the original key don't break the map.
 * @param <K> key type
 * @param <V> value type
 */
public class HashCoderMap<K, V> extends AbstractMap<K, V> {
  @NotNull
  private final HashCoder<K> hashCoder;
  @NotNull
  private final Map<Key, V> map = new HashMap<>();

  /**
   * Constructor.
   * @param hashCoder hash coder for the keys
   */
  public HashCoderMap(@NotNull HashCoder<K> hashCoder) {
    this.hashCoder = hashCoder;
  }

  /** Key wrapper which uses the hash coder. */
  private class Key {
    @NotNull
    final K key;
    /**
     * Computed once in the constructor and never updated, so a stored copy keeps the hash it had
     * when it was inserted.
     */
    final int hash;

    Key(@NotNull K key) {
      this.key = key;
      this.hash = hashCoder.hashCode(key);
    }

    @Override
    public int hashCode() {
      return hash;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object obj) {
      // Only the wrapped keys are compared, through the hash coder; the cast is unchecked because
      // Key depends on the type parameter K.
      return obj instanceof HashCoderMap.Key  &&  hashCoder.areEqual(key, ((Key)obj).key);
    }
  }

  @SuppressWarnings("unchecked")
  private Key keyOf(Object key) {
    return new Key((K)key);
  }

  @Override
  public V get(Object key) {
    // A null key is reported as absent without reaching the hash coder, whose methods take
    // non-null objects only.
    return key == null ? null : map.get(keyOf(key));
  }

  @Override
  public boolean containsKey(Object key) {
    return key != null  &&  map.containsKey(keyOf(key));
  }

  @Override
  public V put(@NotNull K key, V value) {
    final Key k = new Key(key);
    // For an existing equal key, HashMap replaces the value but keeps the stored key, so the
    // copier runs once per distinct key.
    if (map.containsKey(k)) {
      return map.put(k, value);
    }
    return map.put(new Key(hashCoder.copy(key)), value);
  }

  @Override
  public V remove(Object key) {
    return key == null ? null : map.remove(keyOf(key));
  }

  @Override
  public int size() {
    return map.size();
  }

  @Override
  public void clear() {
    map.clear();
  }

  @NotNull
  @Override
  public Set<Entry<K, V>> entrySet() {
    return new AbstractSet<Entry<K, V>>() {
      @Override
      public Iterator<Entry<K, V>> iterator() {
        final Iterator<Entry<Key, V>> it = map.entrySet().iterator();
        return new Iterator<Entry<K, V>>() {
          @Override
          public boolean hasNext() {
            return it.hasNext();
          }

          @Override
          public Entry<K, V> next() {
            final Entry<Key, V> entry = it.next();
            return new Entry<K, V>() {
              @Override
              public K getKey() {
                return entry.getKey().key;
              }

              @Override
              public V getValue() {
                return entry.getValue();
              }

              @Override
              public V setValue(V value) {
                return entry.setValue(value);
              }

              @Override
              public int hashCode() {
                final K k = getKey();
                final V v = getValue();
                // Follows the Map.Entry hash rule (key hash XOR value hash), using the key's own
                // hashCode rather than the hash coder.
                return (k == null ? 0 : k.hashCode()) ^ (v == null ? 0 : v.hashCode());
              }

              @Override
              public boolean equals(Object obj) {
                if (!(obj instanceof Map.Entry)) {
                  return false;
                }
                final Entry<?, ?> e = (Entry<?, ?>)obj;
                return Objects.equals(getKey(), e.getKey())  &&  Objects.equals(getValue(), e.getValue());
              }
            };
          }

          @Override
          public void remove() {
            // Removal goes through the inner iterator, so the map shrinks without breaking the
            // running iteration.
            it.remove();
          }
        };
      }

      @Override
      public int size() {
        return map.size();
      }
    };
  }
}
