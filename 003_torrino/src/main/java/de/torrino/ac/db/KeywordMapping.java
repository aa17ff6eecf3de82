package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ein Mapping von defKeywords auf Objekte.
 * Ein KeywordMapping ist ein Hash-Map, das mit defKeywords als Index versehen ist.
 * Die defKeywords haben die Besonderheit, dass sie case-insensitive sind
 * in Bezug zueinander.
 *
 * An dieser klasse wird der observer pattern implementiert
 */
public class KeywordMapping<T> implements NameMapping<T> {

	/** The map containing the keywords to object mapping. */
	@NotNull
	private final Map<String,T> hashMap;

	/** ChangeListeners. */
	@NotNull
	private final Collection<NameChangeListener<? super T>> nameChangeListeners = Types.synchronizedCollection(new LinkedList<NameChangeListener<? super T>>());

	/** PropertyChangeListener on values */
	private transient PropertyChangeListener namePropertyChangeListener;

	/**
	 * Creates a new KeywordMapping with self-managed hash.
	 */
	public KeywordMapping() {
		// Keys are stored only in canonical upper-case form, and every lookup canonizes first, so
		// "Layer0" and "LAYER0" address the same entry.
		hashMap = new HashMap<String, T>();
	}

	/**
	 * Creates a new KeywordMapping from <code>other</code>. The internal hashMap
	 * is copied from <code>other</code>.
	 * @param other the other mapping upon which the new one is based.
	 */
	public KeywordMapping(KeywordMapping<? extends T> other) {
		// Copies the entries once; later changes to other do not show here. Listeners are not
		// copied, so the new mapping starts with none.
		hashMap = new HashMap<String, T>(other.hashMap);
	}

	@NotNull
	synchronized PropertyChangeListener getNameChangeListener() {
		// Created once and then reused, so the same instance can later be found and removed
		// wherever it was registered; synchronized so concurrent first calls share one instance.
		if (namePropertyChangeListener == null) {
			namePropertyChangeListener = new PropertyChangeListener() {
				@Override
			    public void propertyChange(PropertyChangeEvent evt) {
					// Moves the value from its old name to the new one. Listeners hear of the
					// rename even when the old name was not mapped.
					T value = hashMap.remove(canonizeKey(evt.getOldValue().toString()));
					if (value != null) {
						hashMap.put(canonizeKey((String) evt.getNewValue()), value);
					}
					fireNameChanged((String) evt.getOldValue(), (String) evt.getNewValue());
				}
			};
		}
		return namePropertyChangeListener;
	}

	/**
	 * Get the canonical form for a keyword, ie uppercase.
	 * @param keyword the keyword
	 * @return the canonical name
	 */
	@NotNull
	public static String canonizeKey(@NotNull final String keyword) {
		// Uses the default locale's upper-casing, so the canonical form depends on the locale in
		// effect; e.g. "dim_a" becomes "DIM_A".
		return keyword.toUpperCase();
	}


	/**
	 * Adds a key-mapping.
	 * @param keyword the keyword
	 * @param object  the object for the keyword
	 */
	public void put(@NotNull final String keyword, @NotNull final T object) {
		final String canonizedKey = canonizeKey(keyword);
		// Replacing an existing entry is reported as a removal followed by an addition, so
		// listeners always see both events.
		if (hashMap.containsKey(canonizedKey)) {
			fireNameRemoved(keyword);
		}
		hashMap.put(canonizeKey(keyword), object);
		fireNameAdded(keyword);
	}

	/**
	 * Returns the mapped object for a keyword.
	 * @param keyword the keyword
	 * @return the mapped object, or <code>null</code> if no such keyword mapping.
	 */
	@Override
	@Nullable
	public T get(@NotNull final String keyword) {
		return hashMap.get(canonizeKey(keyword));
	}

	/**
	 * Returns the first mapped object for a keyword, if a keyword-to-list-objectmapping.
	 * @param keyword the keyword
	 * @return the first object of the mapped list, or <code>null</code> if no such keyword mapping or the list is empty.
	 */
	@Nullable
	public static <T> T getFirst(@NotNull KeywordMapping<List<T>> mapping, @NotNull final String keyword) {
		List<T> result = mapping.get(canonizeKey(keyword));
		// An empty list is treated the same as a missing keyword.
		return result == null || result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Returns the last mapped object for a keyword, if a keyword-to-list-objectmapping.
	 * @param keyword the keyword
	 * @return the last object of the mapped list, or <code>null</code> if no such keyword mapping or the list is empty.
	 */
	@Nullable
	public static <T> T getLast(@NotNull KeywordMapping<List<T>> mapping, @NotNull final String keyword) {
		List<T> result = mapping.get(canonizeKey(keyword));
		return result == null || result.isEmpty() ? null : result.get(result.size()-1);
	}

	/**
	 * Gets the basic values.
	 * @return all basic values (may be empty Collection).
	 */
	@NotNull
	public static <T> Collection<T> getBasicValues(@NotNull KeywordMapping<List<T>> mapping) {
		Collection<T> result = new LinkedList<T>();
		// The lists are concatenated in the map's iteration order, which HashMap leaves
		// unspecified.
		for (List<T> specList : mapping.elements()) {
			result.addAll(specList);
		}
		return result;
	}

	/**
	 * Returns the elements of the keyword map.
	 * @return the values stored
	 */
	@NotNull
	public Collection<T> elements() {
		// Live view backed by the map, so later puts and removes show through.
		return hashMap.values();
	}

	/**
	 * Gets the keys.
	 * @return the keys
	 */
	@NotNull
	public Set<String> keys() {
		// Live view of the canonical upper-case keys, not the spellings passed to put.
		return hashMap.keySet();
	}

	/**
	 * Test for key.
	 * @param key the key
	 * @return <code>true</code> if the key is contained, <code>false</code> otherwise
	 */
	public boolean containsKey(@NotNull String key) {
		return hashMap.containsKey(canonizeKey(key));
	}

	/**
	 * Remove mapping for a key.
	 * @param key the key
	 * @return the removed object, or <code>null</code> if no removal took place.
	 */
	@Nullable
    T remove(@NotNull String key) {
		T removed = hashMap.remove(canonizeKey(key));
		// A null result means nothing was mapped, so no event is fired for absent keys.
		if (removed != null) {
			fireNameRemoved(key);
		}
		return removed;
    }

	@NotNull
	public static <V> List<V> getValues(@NotNull KeywordMapping<List<V>> listKeywordMapping) {
		return Types.flatten(listKeywordMapping.elements());
	}

	/**
	 * Add NameChangeListener.
	 * @param listener the listener to add
	 */
	@Override
	public void addNameChangeListener(@NotNull NameChangeListener<? super T> listener) {
		nameChangeListeners.add(listener);
	}

	/**
	 * Remove NameChangeListener.
	 * @param listener the listener to remove.
	 */
	@Override
	public void removeNameChangeListener(@NotNull NameChangeListener<? super T> listener) {
		nameChangeListeners.remove(listener);
	}

	private void fireNameAdded(@NotNull String name) {
		for (NameChangeListener<? super T> nameChangeListener : nameChangeListeners) {
			nameChangeListener.nameAdded(this, name);
		}
	}

	private void fireNameRemoved(@NotNull String name) {
		for (NameChangeListener<? super T> nameChangeListener : nameChangeListeners) {
			nameChangeListener.nameRemoved(this, name);
		}
	}

	private void fireNameChanged(@NotNull String oldName, @NotNull String newName) {
		for (NameChangeListener<? super T> nameChangeListener : nameChangeListeners) {
			nameChangeListener.nameChanged(this, oldName, newName);
		}
	}

}
