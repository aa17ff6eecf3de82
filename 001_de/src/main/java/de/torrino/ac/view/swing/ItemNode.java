/*
 * A leaf tree node for one class entry, labelled by its record name.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.DxfClass;

/**
 * TreeNode implementation for a single style entry.
 */
class ItemNode extends LeafItem {
    private final DxfClass item;

    ItemNode(ViewNode parent, DxfClass item) {
        super(parent);
        this.item = item;
    }

    public NodeCollector getHeader() {
        // The entry is both the header and the display source.
        return item;
    }

    public DbObject<?> getObjects() {
        // Entries are not database objects, so this is null.
        return null;
    }

    public String toString() {
        return item.getDxfRecordName();
    }
}
