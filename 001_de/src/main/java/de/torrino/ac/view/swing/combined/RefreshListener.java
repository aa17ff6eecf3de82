/*
 * Reacts to a selection in the pick results by repainting the canvas, then notifying the panel's
 * pick listeners.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.ac.view.swing.PickListener;

import unnamed.TreeNode2;

class RefreshListener implements PickListener {
     final CombinedPanel panel;

    RefreshListener(CombinedPanel p) {
         super();
         this.panel = p;
     }

     @Override
     public void onItemSelected(TreeNode2 tn) {
         panel.repaintCanvas();
         panel.notifyPickListeners(tn);
     }
 }
