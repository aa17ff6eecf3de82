/*
 * Tab listener that starts a new redraw benchmark for the main window on its own thread at each
 * tab change.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.combined.TabListener;

class BenchmarkLauncher implements TabListener {

    final MainWindow window;

    BenchmarkLauncher(MainWindow window) {
        this.window = window;
    }

    @Override
    public void onTabChanged(String title) {
        RedrawBenchmark b = new RedrawBenchmark(this);
        new Thread(b).start();
    }
}
