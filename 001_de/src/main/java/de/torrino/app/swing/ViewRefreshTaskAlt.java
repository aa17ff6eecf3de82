/*
 * Second test step that calls refresh(true) on the model view, the same call as ViewRefreshTask.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

class ViewRefreshTaskAlt implements Runnable {

    final ModelView view;
    final TestSequence sequence;

    ViewRefreshTaskAlt(TestSequence sequence, ModelView table) {
        this.sequence = sequence;
        this.view = table;
    }

    @Override
    public void run() {
        view.refresh(true);
    }
}
