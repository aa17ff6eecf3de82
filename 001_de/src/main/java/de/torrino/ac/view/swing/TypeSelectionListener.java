/*
 * Receives each entity type mapped to whether it is currently selected.
 */
package de.torrino.ac.view.swing;

import java.util.Map;

public interface TypeSelectionListener {
    void onSelectionChanged(Map<de.torrino.ac.database.EntityType, Boolean> selection);
}
