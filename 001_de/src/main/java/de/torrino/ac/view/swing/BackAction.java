/*
 * Steps the owning panel's tree selection one entry back in its shared history list. It moves
 * `historyIndex` down and selects and reveals the stored path while `inHistoryNav` is raised.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

class BackAction extends de.torrino.gimmicks.swing.I18nAction {
    final DocumentTreePanel owner;

    BackAction(DocumentTreePanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        // Index 0 is the oldest entry, so there is nothing to go back to. The pre-decrement reads
        // entry `historyIndex - 1`: from index 2 it shows entry 1.
        if (owner.historyIndex > 0) {
            owner.inHistoryNav = true;
            try {
                final TreePath treePath = owner.history.get(--owner.historyIndex);
                owner.tree.setSelectionPath(treePath);
                owner.tree.scrollPathToVisible(treePath);
            }
            finally {
                // Resetting in `finally` keeps the flag from staying true if selecting or
                // scrolling throws.
                owner.inHistoryNav = false;
            }
        }
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
