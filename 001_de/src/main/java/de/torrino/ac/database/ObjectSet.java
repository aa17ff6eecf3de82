package de.torrino.ac.database;

import java.util.Iterator;
import java.util.List;

/**
 * A list of database objects that tells its listeners about added, removed and replaced items.
 *
 * @param <T> the type of the items
 */
public interface ObjectSet<T extends DbObject<?>> extends Iterable<T> {
    /**
     * Returns the items.
     *
     * @return the items
     */
    List<T> getItems();

    /**
     * Adds an item; the listeners are told.
     *
     * @param item the item
     */
    void add(T item);

    /**
     * Adds a listener.
     *
     * @param listener the listener
     */
    void addListener(ObjectSetListener<? super T> listener);

    /**
     * Removes a listener.
     *
     * @param listener the listener
     * @return whether the listener was registered
     */
    boolean removeListener(ObjectSetListener<? super T> listener);

    /**
     * Lets any list be walked in a for-each loop without calling getItems.
     */
    @Override
    Iterator<T> iterator();

    /**
     * Returns the number of items.
     *
     * @return the number of items
     */
    int size();

    /**
     * Returns whether there are no items.
     *
     * @return whether the list is empty
     */
    boolean isEmpty();
}
