/*
 * Second benchmark step that calls refresh(true) on the model view, the same call as RedrawTask.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

class RedrawTaskAlt implements Runnable {

    final ModelView view;
    final RedrawBenchmark benchmark;

    RedrawTaskAlt(RedrawBenchmark benchmark, ModelView table) {
        this.benchmark = benchmark;
        this.view = table;
    }

    @Override
    public void run() {
        view.refresh(true);
    }
}
