package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.ModelView;

/**
 * Benchmark step that redraws the model view once.
 */
class RedrawTask implements Runnable {

    final ModelView table;
    final RedrawBenchmark benchmark;

    RedrawTask(RedrawBenchmark benchmark, ModelView table) {
        this.benchmark = benchmark;
        this.table = table;
    }

    @Override
    public void run() {
        table.refresh(true);
    }
}
