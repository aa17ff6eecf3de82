/*
 * Turns a DrawingReference's path and load state into property rows, adding the real path only
 * while the state reports busy. Unlike XRefNodeProperties, it adds no load-error or block rows.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.DrawingReference;
import de.torrino.autocad.LoadState;
import de.torrino.ac.database.Node;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.ValueEntry;

import java.util.Collection;

/*
 * Holds xref relevant properties
 */
class XRefPropertyProvider implements NodeCollector {

    public XRefPropertyProvider(DrawingReference owner) {
        this.owner = owner;
    }

    public DrawingReference getOwner() {
        return owner;
    }

    @Override
    public void collect(Collection<Node> dst) {
        // Rows are appended in the order path, state, then real path, and a property list shows
        // them in that order.
        dst.add(ValueEntry.create("propXRefRefPath", owner.getPath()));
        final LoadState lastState = owner.getState();
        dst.add(ValueEntry.create("propXRefState", lastState));
        if (lastState.isBusy()) {
            dst.add(ValueEntry.create("propXRefRealPath", owner.getRealPath()));
        }
    }

    private final DrawingReference owner;
}
