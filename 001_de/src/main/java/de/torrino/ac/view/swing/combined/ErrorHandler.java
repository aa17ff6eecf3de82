package de.torrino.ac.view.swing.combined;

import de.torrino.util.debug.Debug;

import unnamed.ErrorCallback;

// Highlights the tab of the panel whose loading failed and passes the error on.
class ErrorHandler implements ErrorCallback {
    final DrawingDisplayPanel panel;
    final CombiTabbedPane tabbedPane;

    ErrorHandler(CombiTabbedPane j, DrawingDisplayPanel p) {
        super();
        this.tabbedPane = j;
        this.panel = p;
    }

    @Override
    public void handleError(Throwable throwable) {
        // The tab is marked first so the failure stays visible even if the outer handler throws.
        tabbedPane.highlightTab(panel);
        // Call outer error handler to propagate error up the hierarchy.
        if (tabbedPane.errorHandler != null) {
            tabbedPane.errorHandler.handleError(throwable);
        } else {
            // Without an outer handler the error is only logged.
            Debug.d(throwable);
        }
    }
}
