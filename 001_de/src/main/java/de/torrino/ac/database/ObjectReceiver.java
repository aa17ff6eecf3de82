package de.torrino.ac.database;

/**
 * Receives an object once it is known, for example the copy of a referenced object when the copy
 * is made later.
 *
 * @param <T> the type of the object
 */
public interface ObjectReceiver<T> {
    /**
     * Called with the object.
     *
     * @param object the object
     */
    void receive(T object);
}
