/*
 * Test step that searches for "text", checks that exactly 14 matches are found, then moves forward
 * through six matches.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.TextSearchBar;

class TextSearchCheckTask implements Runnable {

    final TextSearchBar panel;
    final TestSequence sequence;

    TextSearchCheckTask(TestSequence sequence, TextSearchBar panel) {
        this.sequence = sequence;
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.setSearchText("text");
        panel.refreshPosition();
        panel.resetHostState();
        // A different count throws an exception, so SequentialRunnable stops and the steps after
        // this one do not run.
        if (panel.getMatchCount() != 14) {
            throw new IllegalStateException("Unexpected number of matches: " + panel.getMatchCount());
        }
        panel.selectNextMatch();
        panel.selectNextMatch();
        panel.selectNextMatch();
        panel.selectNextMatch();
        panel.selectNextMatch();
        panel.selectNextMatch();
    }
}
