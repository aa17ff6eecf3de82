/*
 * Test step that zooms the model view so that the whole model fits.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

class ViewFitTask implements Runnable {

    final ModelView view;
    final TestSequence sequence;

    ViewFitTask(TestSequence sequence, ModelView table) {
        this.sequence = sequence;
        this.view = table;
    }

    @Override
    public void run() {
        view.zoomToFit();
    }
}
