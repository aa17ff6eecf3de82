package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

/**
 * Test step that redraws the model view once on the event thread.
 */
class ViewRefreshTask implements Runnable {

    final ModelView table;
    final TestSequence sequence;

    ViewRefreshTask(TestSequence sequence, ModelView table) {
        this.sequence = sequence;
        this.table = table;
    }

    @Override
    public void run() {
        table.refresh(true);
    }
}
