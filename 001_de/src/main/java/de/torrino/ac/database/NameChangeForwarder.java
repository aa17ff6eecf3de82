/*
 * Sets the record's name to the new value of each change it receives, cast to String; it does not
 * check the event's property name or old value.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards name changes to a block record.
 */
class NameChangeForwarder implements PropertyChangeListener {
    final BlockTableRecord document;

    NameChangeForwarder(BlockTableRecord record) {
        this.document = record;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String newName = (String) event.getNewValue();
        document.setName(newName);
    }
}
