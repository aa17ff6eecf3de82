package de.torrino.ac.database;

/**
 * An object that has a handle.
 *
 * @param <T> the type of the object
 */
public interface HandleHolder<T> {
    /**
     * Its value stays 0 until the document registers the object.
     */
    Handle getHandle();
}
