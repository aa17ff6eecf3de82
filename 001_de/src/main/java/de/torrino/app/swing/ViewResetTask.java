/*
 * Test step that resets the model view through resetView.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

class ViewResetTask implements Runnable {

    final ModelView view;
    final TestSequence sequence;

    ViewResetTask(TestSequence sequence, ModelView table) {
        this.sequence = sequence;
        this.view = table;
    }

    @Override
    public void run() {
        view.resetView();
    }
}
