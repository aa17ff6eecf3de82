package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Interface for listening to the model changes of the objects of a drawing.
 */
public interface AcObjectCollectionListener<T extends AcHandledObject<?>> {

    /**
     * Method that is invoked when an object is added to an object collection.
     *
     * @param objectSet the source AC object set
     * @param object    the added object
     */
    void objectAdded(@NotNull AcObjectSet<? extends T> objectSet, @NotNull T object);

    /**
     * Method that is invoked when an object is removed from an object collection.
     *
     * @param objectSet the source AC object set
     * @param object    the removed object
     */
    void objectRemoved(@NotNull AcObjectSet<? extends T> objectSet, @NotNull T object);

    /**
     * Method that is invoked when an object is replaced by another object in an object collection.
     *
     * @param objectSet the source AC object set
     * @param oldObject the old object
     * @param newObject the new object
     */
    void objectReplaced(@NotNull AcObjectSet<? extends T> objectSet, @NotNull T oldObject, @NotNull T newObject);

    /**
     * Returns the marker of this listener.
     * See {@link AcObjectSet#removeObjectCollectionListenerByMarker(Object)}.
     *
     * @return the marker
     */
    @NotNull
    Object getMarker();
}
