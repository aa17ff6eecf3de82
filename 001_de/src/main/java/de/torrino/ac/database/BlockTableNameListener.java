package de.torrino.ac.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Rekeys a BlockTable's map on a rename by moving the entry from the old upper-cased name to the
 * new one. Nothing happens if no block is stored under the old name. Both event values must be
 * non-null Strings.
 */
class BlockTableNameListener implements PropertyChangeListener {
    final BlockTable table;

    BlockTableNameListener(BlockTable table) {
        this.table = table;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String oldName = ((String) event.getOldValue()).toUpperCase();
        Block block = table.blocksByName.remove(oldName);
        if (block != null) {
            String newName = ((String) event.getNewValue()).toUpperCase();
            table.blocksByName.put(newName, block);
        }
    }
}
