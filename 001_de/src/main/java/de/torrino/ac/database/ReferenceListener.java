package de.torrino.ac.database;

/**
 * Receives the object a reference stands for once it is known, for example the copy of a
 * referenced object when cloning finishes.
 *
 * @param <T> the type of the referenced object
 */
interface ReferenceListener<T> {
    /**
     * Called with the referenced object.
     *
     * @param reference the referenced object
     */
    void referenceChanged(T reference);
}
