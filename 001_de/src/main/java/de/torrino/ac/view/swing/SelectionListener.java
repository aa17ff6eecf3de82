/*
 * Forwards each tree selection change to the owning panel, passing only the new lead path.
 */
package de.torrino.ac.view.swing;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Navigation support.
 */
class SelectionListener implements TreeSelectionListener {
    final DocumentTreePanel owner;

    SelectionListener(DocumentTreePanel owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent e) {
        // The lead path is null when the selection is cleared, and it is passed on unchanged.
        final TreePath lastPath = e.getNewLeadSelectionPath();
        owner.showPath(lastPath);
    }
}
