/*
 * Callback that receives the database object that has been selected.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;

public interface ObjectSelectionListener {
    void objectSelected(DbObject<?> object);
}
