/*
 * Test step that rotates a model view by pi about a fixed point and then refreshes it.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

import unnamed.AwtPoint2D;

class ViewRotateTask implements Runnable {

    final ModelView view;
    final TestSequence sequence;

    ViewRotateTask(TestSequence sequence, ModelView table) {
        this.sequence = sequence;
        this.view = table;
    }

    @Override
    public void run() {
        view.rotateAt(Math.PI, new AwtPoint2D(100d, 100d), true);
        // The refresh follows the rotation, so the view is redrawn in its new orientation.
        view.refresh(true);
    }
}
