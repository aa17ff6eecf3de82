/*
 * A queued task that reveals and selects one tree path in the owning panel's tree.
 */
package de.torrino.ac.view.swing;

import javax.swing.tree.TreePath;

class ScrollToPathTask implements Runnable {
    final TreePath path;
    final ObjectRevealListener owner;

    ScrollToPathTask(ObjectRevealListener owner, TreePath path) {
        this.owner = owner;
        this.path = path;
    }

    public void run() {
        // Scrolling first makes the path visible, expanding its parents, before the selection
        // lands on it.
        owner.owner.tree.scrollPathToVisible(this.path);
        owner.owner.tree.setSelectionPath(this.path);
    }
}
