/*
 * Tab listener that starts the view test sequence on a new thread at each tab change.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.combined.TabListener;

class TestLauncher implements TabListener {

    final MainWindow window;

    TestLauncher(MainWindow window) {
        this.window = window;
    }

    @Override
    public void onTabChanged(String title) {
        TestSequence t = new TestSequence(this);
        new Thread(t).start();
    }
}
