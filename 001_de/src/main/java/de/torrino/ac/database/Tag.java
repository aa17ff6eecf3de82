package de.torrino.ac.database;

/**
 * Marker interface for tag objects.
 */
public interface Tag<T> {
}
