/*
 * A leaf tree node for one database object. It shows a label that is fixed when the node is built.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;

class ObjectNode extends LeafItem {
    private final DbObject<?> object;
    private final String label;

    ObjectNode(ViewNode parent, DbObject<?> object) {
        // The label is taken from `toString` once, at construction. Later changes to the object do
        // not change the text shown.
        this(parent, object, object.toString());
    }

    private ObjectNode(ViewNode parent, DbObject<?> object, String label) {
        super(parent);
        this.object = object;
        this.label = label;
    }

    public NodeCollector getHeader() {
        return object;
    }

    public DbObject<?> getObjects() {
        // Unlike the group nodes, this node returns its object, so the object is both header and
        // content.
        return object;
    }

    public String toString() {
        return label;
    }
}
