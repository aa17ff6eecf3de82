package de.torrino.ac.database;

/**
* A listener for changes of an object list.
*/
@SuppressWarnings("WeakerAccess")
public interface ObjectSetListener<T extends DbObject<?>> {
    /**
     * An object was added.
     *
     * @param src the source
     * @param newObject the new object
     */
    void onAdded(ObjectSet<? extends T> src, T newObject);

    /**
     * An object was removed.
     *
     * @param src the source
     * @param oldObject the object that was removed
     */
    void onRemoved(ObjectSet<? extends T> src, T oldObject);

    /**
     * An object was replaced.
     *
     * @param src the source
     * @param oldObject the object that was removed
     * @param newObject the new object
     */
    void onReplaced(ObjectSet<? extends T> src, T oldObject, T newObject);

    /**
     * Returns the key for this listener.
     *
     * @return the key for this listener
     */
    Object getKey();
}
