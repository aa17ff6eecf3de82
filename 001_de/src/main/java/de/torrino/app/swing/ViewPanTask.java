package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

/**
 * Test step that moves the model view by 100 by 100 pixels.
 */
class ViewPanTask implements Runnable {

    final ModelView view;
    final TestSequence sequence;

    ViewPanTask(TestSequence sequence, ModelView table) {
        this.sequence = sequence;
        this.view = table;
    }

    @Override
    public void run() {
        view.scrollTo(100, 100, true);
    }
}
