package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

/**
 * Test step that resets the model view on the event thread.
 */
class ViewResetTask implements Runnable {

    final ModelView table;
    final TestSequence sequence;

    ViewResetTask(TestSequence sequence, ModelView table) {
        this.sequence = sequence;
        this.table = table;
    }

    @Override
    public void run() {
        table.updateLayout();
    }
}
