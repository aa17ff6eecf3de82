/*
 * Reopens a collapsed divider to its last location after new pick results arrive. A divider that
 * is not at an edge is left where it is.
 */
package de.torrino.ac.view.swing.combined;

class RestoreDividerTask implements Runnable {
    final CombinedPanel panel;

    RestoreDividerTask(CombinedPanel p) {
        super();
        this.panel = p;
    }

    @Override
    public void run() {
        if (panel.isDividerAtEdge(panel.splitPane.getDividerLocation())) {
            panel.splitPane.setDividerLocation(panel.splitPane.getLastDividerLocation());
        }
    }
}
