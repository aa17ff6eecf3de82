package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

/**
 * Test step that resizes the model view to 100 by 100.
 */
class ViewSizeTask implements Runnable {

    final ModelView table;
    final TestSequence sequence;

    ViewSizeTask(TestSequence sequence, ModelView table) {
        this.sequence = sequence;
        this.table = table;
    }

    @Override
    public void run() {
        table.resize(100, 100, true);
    }
}
