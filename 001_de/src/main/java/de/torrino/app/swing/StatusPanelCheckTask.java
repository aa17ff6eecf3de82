package de.torrino.app.swing;

import de.torrino.ac.view.swing.SearchPanel;

/**
 * Test step that exercises the search panel and checks the match count, throwing if it differs.
 */
class StatusPanelCheckTask implements Runnable {

    final SearchPanel panel;
    final TestSequence sequence;

    StatusPanelCheckTask(TestSequence sequence, SearchPanel panel) {
        this.sequence = sequence;
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.search("text");
        panel.clearSearch();
        // The count is read after clearSearch, so the test expects 14 matches to remain after
        // clearing.
        if (panel.getMatchCount() != 14) {
            throw new IllegalStateException("Unexpected number of matches: " + panel.getMatchCount());
        }
        // Moves the selection forward six times to step through the matches.
        panel.selectNextMatch();
        panel.selectNextMatch();
        panel.selectNextMatch();
        panel.selectNextMatch();
        panel.selectNextMatch();
        panel.selectNextMatch();
    }
}
