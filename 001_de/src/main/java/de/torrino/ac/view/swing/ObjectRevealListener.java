/*
 * Turns a picked link into a tree selection. It maps the picked item to its view node through the
 * owner's lookup maps, builds the path to the root and queues the scroll and select.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReference;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;
import de.torrino.util.debug.Debug;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Callback implementation for reveal actions triggered by links.
 */
class ObjectRevealListener implements PickDetailListener {
    final DocumentTreePanel owner;

    ObjectRevealListener(DocumentTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void onPick(Document document, NodeCollector tnc) {
        // A null document or item is ignored, so nothing is selected.
        if (document == null || tnc == null) {
            return;
        }
        ViewNode item = null;
        // Database objects are looked up by the object itself in `nodesByEntity`. If the object
        // has no node, for example because it was filtered out, the pick is only logged.
        if (tnc instanceof DbObject) {
            final DbObject dbObject = (DbObject) tnc;
            item = owner.nodesByEntity.get(dbObject);
            if (item == null) {
                Debug.d("Linked object not available: %s0", dbObject);
                return;
            }
        } else if (tnc instanceof XRefPropertyProvider) {
            // For an xref provider, the key is the owning drawing reference, looked up in
            // `nodesByObject`.
            final DrawingReference ref = ((XRefPropertyProvider) tnc).getOwner();
            item = owner.nodesByObject.get(ref);
            if (item == null) {
                Debug.d("XRef not available: %0", ref);
                return;
            }
        }
        else return;

        final TreePath path = new TreePath(owner.treeModel.getPathToRoot(item));
        // Queuing the task with `invokeLater` runs the scroll and select later on the event
        // dispatch thread, not inside this callback.
        SwingUtilities.invokeLater(new ScrollToPathTask(this, path));
    }
}
