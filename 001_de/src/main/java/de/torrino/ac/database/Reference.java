/*
 * A reference that reports whether it is resolved and yields its value.
 */
package de.torrino.ac.database;

public interface Reference<T>
{
    boolean isResolved();

    T getValue();
}
