package de.torrino.ac.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SourcePropertyForwarder implements PropertyChangeListener {
    final DbObject owner;

    SourcePropertyForwarder(DbObject owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // forward all events which do not originate from the owner itself
        if (evt.getSource() != owner)
            owner.propertyChangeSupport.firePropertyChange(evt);
    }
}
