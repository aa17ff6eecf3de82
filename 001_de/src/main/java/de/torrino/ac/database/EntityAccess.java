package de.torrino.ac.database;

/**
 * A reference to an object held by a dictionary entry: shared (hard, group 360) or plain (soft,
 * group 350).
 */
public interface EntityAccess<T> {

    /**
     * @return whether the reference is shared (a hard reference)
     */
    boolean isShared();

    /**
     * @return the referenced object
     */
    T getValue();
}
