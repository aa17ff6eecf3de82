package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;

/**
 * Callback receiving the database object that was selected.
 */
public interface SelectionListener2 {
    void objectSelected(DbObject<?> object);
}
