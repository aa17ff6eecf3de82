package de.torrino.ac.database;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Collections2;

/**
 * SelectionSet<T> class - a map with case-insensitive keys which informs listeners about added and removed names
 */
public class SelectionSet<T> implements Tag<T>
{
    /**
     * Keys are stored upper-cased, but listeners receive the key exactly as the caller passed it.
     */
    private final Map<String, T>                      entries;
    private final Collection<NameAddRemoveListener<? super T>> listeners = Collections2.synchronizedCollection(new LinkedList<>());

    public SelectionSet()
    {
        this.entries = new HashMap<>();
    }

    public SelectionSet(SelectionSet<? extends T> other)
    {
        // Copies the entries, sharing their values, but not the listeners.
        this.entries = new HashMap<>(other.entries);
    }

    public static String normalizeKey(String s)
    {
        // toUpperCase uses the default locale, and a null key throws NullPointerException.
        return s.toUpperCase();
    }

    /**
     * Put a named entry
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, T value)
    {
        // Replacing an existing key reports removal first and then addition.
        if (entries.containsKey(normalizeKey(key)))
        {
            notifyRemoved(key);
        }

        entries.put(normalizeKey(key), value);
        notifyAdded(key);
    }

    /**
     * get an entry from the map. Keys are NOT case sensitive.
     *
     * @param key the entry key
     * @return the associated value
     */
    public T get(String key)
    {
        return entries.get(normalizeKey(key));
    }

    public static <T> T lastOf(SelectionSet<List<T>> set, String key)
    {
        // get normalizes again, which changes nothing. A missing key or an empty list gives null.
        final List<T> ts = set.get(normalizeKey(key));
        if (ts == null || ts.isEmpty())
        {
            return null;
        }
        return ts.get(ts.size() - 1);
    }

    /**
     * Get the map elements
     *
     * @return the map elements
     */
    public Collection<T> values()
    {
        // Live views of the backing map. Changes made through them notify no listener.
        return entries.values();
    }

    public Set<String> keys()
    {
        return entries.keySet();
    }

    /**
     * check if a key exists. Again, keys are NOT case sensitive
     *
     * @param key the key
     * @return {@code true} if the key is in the map
     */
    public boolean containsKey(String key)
    {
        return entries.containsKey(normalizeKey(key));
    }

    /**
     * remove an entry. Keys are not case sensitive
     *
     * @param key the key
     * @return the removed value
     */
    T remove(String key)
    {
        T result = entries.remove(normalizeKey(key));
        // Removal is reported only for a non-null value, so a key mapped to null is dropped
        // silently.
        if (result != null)
        {
            notifyRemoved(key);
        }
        return result;
    }

    private void notifyAdded(String key)
    {
        for (NameAddRemoveListener<? super T> listener : listeners
                )
        {
            listener.onNameAdded(this, key);
        }
    }

    private void notifyRemoved(String key)
    {
        for (NameAddRemoveListener<? super T> listener : listeners
                )
        {
            listener.onNameRemoved(this, key);
        }
    }

}
