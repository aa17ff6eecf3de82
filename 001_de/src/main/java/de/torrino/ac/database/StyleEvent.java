package de.torrino.ac.database;

import java.util.Iterator;
import java.util.List;

/**
 * A list of objects which supports listeners.
 */
public interface StyleEvent<T extends DbObject<?>> extends Iterable<T> {

    /**
     * Returns the list of items.
     *
     * @return the list
     */
    List<T> getItems();

    /**
     * Adds a new item.
     * @param value the value
     */
    void add(T value);

    /**
     * Adds a new listener.
     *
     * @param listener the listener
     */
    void addListener(StyleListener<? super T> listener);

    /**
     * Removes a listener.
     *
     * @param listener the listener
     *
     * @return <code>true</code> if the listener was removed
     */
    boolean removeListener(StyleListener<? super T> listener);

    /**
     * Lets any list be walked in a for-each loop without calling getItems.
     */
    @Override
    Iterator<T> iterator();

    /**
     * Number of items in the list.
     */
    int size();

    /**
     * Whether the list holds no items.
     */
    boolean isEmpty();
}
