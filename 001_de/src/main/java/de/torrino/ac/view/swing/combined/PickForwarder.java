/*
 * Passes each item selected in the pick results on to every pick listener of the owning
 * CombinedPanel.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.ac.view.swing.PickListener;

import java.util.Iterator;

import unnamed.TreeNode2;

class PickForwarder implements PickListener {
    final CombinedPanel panel;

    PickForwarder(CombinedPanel p) {
        super();
        this.panel = p;
    }

    @Override
    public void onItemSelected(TreeNode2 tn) {
        for (Iterator it = panel.pickListeners.iterator(); it.hasNext();) {
            PickListener l = (PickListener) it.next();
            l.onItemSelected(tn);
        }
    }
}
