package de.torrino.generics;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

/**
 * Read-only dictionary, mapping keys to values.
 * @param <K> key type
 * @param <V> value type
 */
public interface Dict<K, V> {

  /**
   * Get the value for a key.
   * @param key key
   * @return value for the key, or {@code null} if there is none
   */
  @Nullable
  V get(K key);

  /**
   * Get the entries of this dictionary.
   * @return entries
   */
  @NotNull
  Countable<Entry<K, V>> entries();

  /**
   * Get the number of entries.
   * @return number of entries
   */
  default int size() {
    // Asks the entries view for its size; the views below override this to ask the backing map or
    // dictionary directly.
    return entries().size();
  }

  /**
   * Is there a value for a key?
   * @param key key
   * @return {@code true} if the key has a value which is not {@code null}
   */
  default boolean hasKey(K key) {
    // A key mapped to null counts as absent, the same as a key that is missing.
    return get(key) != null;
  }

  /**
   * View this dictionary with mapped values. Changes of this dictionary show through.
   * The mapper is applied on each access.
   * @param valueMapper value mapper
   * @param <T> value type of the view
   * @return dictionary view
   */
  @NotNull
  default <T> Dict<K, T> valueView(@NotNull Function<? super V, ? extends T> valueMapper) {
    final Dict<K, V> dict = this;
    return new Base<K, T>() {
      @Nullable
      @Override
      public T get(K key) {
        // A missing key and a null value both give null without calling the mapper, so get never
        // hands null to the mapper.
        final V value = dict.get(key);
        return value == null ? null : valueMapper.apply(value);
      }

      @Override
      public int size() {
        return dict.size();
      }

      @NotNull
      @Override
      public Countable<Entry<K, T>> entries() {
        // Each entry is rebuilt on every access with a freshly mapped value, so the mapper runs
        // again on each pass and nothing is cached.
        return dict.entries().view(e -> Entry.viewMapEntry(new java.util.AbstractMap.SimpleImmutableEntry<K, T>(e.getKey(), valueMapper.apply(e.getValue()))));
      }
    };
  }

  /**
   * Entry of a dictionary.
   * @param <K> key type
   * @param <V> value type
   */
  interface Entry<K, V> {
    /**
     * Get the key.
     * @return key
     */
    K getKey();

    /**
     * Get the value.
     * @return value
     */
    V getValue();

    /**
     * View a map entry as a dictionary entry.
     * @param entry map entry
     * @param <KK> key type
     * @param <VV> value type
     * @return dictionary entry view
     */
    @NotNull
    static <KK, VV> Entry<KK, VV> viewMapEntry(@NotNull Map.Entry<KK, VV> entry) {
      // The view reads through to the map entry on every call, so it reflects later changes only
      // where the map entry itself does.
      return new Entry<KK, VV>() {
        @Override
        public KK getKey() {
          return entry.getKey();
        }

        @Override
        public VV getValue() {
          return entry.getValue();
        }

        @Override
        public String toString() {
          return entry.getKey() + "=" + entry.getValue();
        }
      };
    }
  }

  /**
   * Abstract base class for dictionaries.
   * @param <K> key type
   * @param <V> value type
   */
  abstract class Base<K, V> implements Dict<K, V> {
    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("{");
      for (Entry<K, V> entry : entries()) {
        // The builder starts as "{" with length 1, so any greater length means an entry is already
        // written and needs a separator.
        if (sb.length() > 1) {
          sb.append(", ");
        }
        sb.append(entry.getKey()).append('=').append(entry.getValue());
      }
      return sb.append('}').toString();
    }
  }

  /**
   * View a map as a dictionary. Changes of the map show through.
   * @param map map
   * @param <KK> key type
   * @param <VV> value type
   * @return dictionary view
   */
  @NotNull
  static <KK, VV> Dict<KK, VV> viewMap(@NotNull Map<KK, VV> map) {
    return viewMap(map, Function.identity());
  }

  /**
   * View a map as a dictionary with mapped values. Changes of the map show through.
   * The mapper is applied on each access.
   * @param map         map
   * @param valueMapper value mapper
   * @param <KK> key type
   * @param <S>  map value type
   * @param <VV> value type
   * @return dictionary view
   */
  @NotNull
  static <KK, S, VV> Dict<KK, VV> viewMap(@NotNull Map<KK, S> map,
                                         @NotNull Function<? super S, ? extends VV> valueMapper) {
    return new Base<KK, VV>() {
      @Nullable
      @Override
      public VV get(KK key) {
        final S value = map.get(key);
        // Missing keys and null values both give null, and the mapper is not called for them.
        return value == null ? null : valueMapper.apply(value);
      }

      @Override
      public int size() {
        return map.size();
      }

      @NotNull
      @Override
      public Countable<Entry<KK, VV>> entries() {
        // Keys come from the map unchanged, while values are mapped again on every access to the
        // entries.
        return Countable.viewCollection(map.entrySet(),
                                        e -> Entry.viewMapEntry(new java.util.AbstractMap.SimpleImmutableEntry<KK, VV>(e.getKey(), valueMapper.apply(e.getValue()))));
      }
    };
  }

  /**
   * View a map of maps as a dictionary of dictionaries. Changes of the maps show through.
   * @param map map of maps
   * @param <K1> outer key type
   * @param <K2> inner key type
   * @param <VV> value type
   * @return dictionary view
   */
  @NotNull
  static <K1, K2, VV> Dict<K1, Dict<K2, VV>> viewMap2(@NotNull Map<K1, ? extends Map<K2, VV>> map) {
    // Each outer get wraps the inner map in a new view, so changes of the inner maps show through
    // but no inner view is kept between calls.
    return viewMap(map, Dict::viewMap);
  }

  /**
   * Get an empty dictionary.
   * @param <KK> key type
   * @param <VV> value type
   * @return empty dictionary
   */
  @NotNull
  static <KK, VV> Dict<KK, VV> empty() {
    // Builds a new view over the shared empty map on each call.
    return viewMap(Collections.emptyMap());
  }
}
