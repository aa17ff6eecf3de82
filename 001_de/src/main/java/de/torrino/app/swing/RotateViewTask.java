/*
 * Benchmark step that rotates the model view by a quarter turn about its center.
 */
package de.torrino.app.swing;

import java.awt.Dimension;

import de.torrino.ac.view.swing.spatial.ModelView;

import unnamed.AwtPoint2D;

class RotateViewTask implements Runnable {

    final ModelView view;
    final RedrawBenchmark benchmark;

    RotateViewTask(RedrawBenchmark benchmark, ModelView table) {
        this.benchmark = benchmark;
        this.view = table;
    }

    @Override
    public void run() {
        Dimension dim = view.getViewSize();
        // The pivot is half the view size: an 800 by 600 view turns about (400, 300).
        view.rotateAt(Math.PI / 2, new AwtPoint2D(0.5 * dim.width, 0.5 * dim.height), true);
    }
}
