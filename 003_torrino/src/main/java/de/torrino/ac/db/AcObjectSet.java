package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a set of {@link AcHandledObject}s.
 * This can be in fact any arbitrary collection of objects, a subset of the drawing objects in some way or another.
 *
 * @param <T> the type of contained objects
 */
public interface AcObjectSet<T extends AcHandledObject<?>> extends Iterable<T> {
    /**
     * Returns an immutable view of all the objects.
     *
     * @return a list of objects
     */
    @NotNull
    List<T> getObjects();

    /**
     * Adds an object to the set.
     * The object must belong to the same drawing as this object set.
     *
     * @param object the object to add
     */
    void addObject(@NotNull T object);

    /**
     * Removes an object from the set.
     *
     * @param object the object to remove
     * @return {@code true} if and only if the object was contained in the set
     */
    boolean removeObject(@NotNull T object);

    /**
     * Adds an object collection listener to this object set.
     * If the listener was already added, it will be called again (!) when the events for the objects occur.
     *
     * @param listener the listener to add
     */
    void addObjectCollectionListener(@NotNull AcObjectCollectionListener<? super T> listener);

    /**
     * Removes an object collection listener from this object set.
     *
     * @param listener the listener to remove
     * @return {@code true} if and only if the listener was actually contained
     * @see #removeObjectCollectionListenerByMarker(Object)
     */
    boolean removeObjectCollectionListener(@NotNull AcObjectCollectionListener<? super T> listener);

    /**
     * Removes all listeners with the same marker added with {@link #addObjectCollectionListener(AcObjectCollectionListener)}
     * from this object set.
     *
     * @param marker the marker to check
     * @return {@code true} if and only if at least one listener was contained
     * @see #removeObjectCollectionListener(AcObjectCollectionListener)
     */
    boolean removeObjectCollectionListenerByMarker(@NotNull Object marker);

    /**
     * Removes all objects from this collection.
     */
    void clear();

    /**
     * Objects are iterated in their stored order. AcObjectCollection returns its backing list's
     * iterator, so removing elements through it changes the set without sending removal events to
     * listeners; use removeObject when listeners have to learn about a removal. Callers should not
     * add or remove objects through other methods while iterating.
     */
    @NotNull
    @Override
    Iterator<T> iterator();

    /**
     * Returns the number of contained objects.
     *
     * @return the number of contained objects
     */
    int size();

    /**
     * Adds all objects from the argument into this object set.
     * The caller has to make sure the set of objects does not contain the same object twice.
     *
     * @param objectsToAdd the objects to add
     */
    void addAll(@NotNull Iterable<? extends T> objectsToAdd);

    /**
     * Reorders the handles of the contained objects in a sorted way.
     */
    void orderHandles();

    /**
     * Returns {@code true}, if the size of this object set is {@code 0}.
     *
     * @return {@code true}, if the size of this object set is {@code 0}
     */
    boolean isEmpty();
}
