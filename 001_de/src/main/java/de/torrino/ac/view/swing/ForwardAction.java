/*
 * Steps the owning panel's tree selection one entry forward in its shared history list. It raises
 * `inHistoryNav` while it selects and reveals the stored path.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Action for "history forward".
 */
class ForwardAction extends de.torrino.gimmicks.swing.I18nAction {
    final DocumentTreePanel owner;

    ForwardAction(DocumentTreePanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        // A negative index means there is no history yet. The size check stops at the newest
        // entry: with 3 entries, index 1 advances to 2, while index 2 does nothing.
        if (owner.historyIndex >= 0 && owner.history.size() > owner.historyIndex + 1) {
            owner.inHistoryNav = true;
            try {
                // The pre-increment advances the shared index before reading, so index 1 shows
                // entry 2.
                final TreePath treePath = owner.history.get(++owner.historyIndex);
                owner.tree.setSelectionPath(treePath);
                owner.tree.scrollPathToVisible(treePath);
            }
            finally {
                // Clearing the flag in `finally` keeps later ordinary selections from being
                // treated as history moves, even after an exception.
                owner.inHistoryNav = false;
            }
        }
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
