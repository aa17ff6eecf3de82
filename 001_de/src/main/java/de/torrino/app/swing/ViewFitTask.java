package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

/**
 * Test step that centers the model view on the event thread.
 */
class ViewFitTask implements Runnable {

    final ModelView table;
    final TestSequence sequence;

    ViewFitTask(TestSequence sequence, ModelView table) {
        this.sequence = sequence;
        this.table = table;
    }

    @Override
    public void run() {
        table.redrawNow();
    }
}
