package de.torrino.ac.database;

import unnamed.ChangeListener;

/**
 * A drawing entity: it uses a line type and tells listeners about the objects it refers to.
 */
public interface DrawingEntity extends LineTypeSink {
    /**
     * Adds a listener for the objects the entity refers to.
     *
     * @param listener the listener
     */
    void addChangeListener(ChangeListener listener);
}
