/*
 * Benchmark step that calls refresh(true) on the model view.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

class RedrawTask implements Runnable {

    final ModelView view;
    final RedrawBenchmark benchmark;

    RedrawTask(RedrawBenchmark benchmark, ModelView table) {
        this.benchmark = benchmark;
        this.view = table;
    }

    @Override
    public void run() {
        view.refresh(true);
    }
}
