/*
 * Test step that calls refresh(true) on the model view.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

class ViewRefreshTask implements Runnable {

    final ModelView view;
    final TestSequence sequence;

    ViewRefreshTask(TestSequence sequence, ModelView table) {
        this.sequence = sequence;
        this.view = table;
    }

    @Override
    public void run() {
        view.refresh(true);
    }
}
