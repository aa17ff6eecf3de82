/*
 * Background task that runs a fixed UI test on the selected spatial view. The steps are two
 * refreshes, a text search check, a rotation, a reset, a fit and a pan, and SequentialRunnable
 * runs them in that order on the event thread.
 */
package de.torrino.app.swing;

import de.torrino.autocad.AppException;
import de.torrino.ac.view.swing.TextSearchBar;
import de.torrino.ac.view.swing.spatial.ModelView;
import de.torrino.ac.view.swing.spatial.SpatialView;

import javax.swing.SwingUtilities;

import unnamed.BackgroundTask;

class TestSequence extends BackgroundTask {

    final TestLauncher launcher;

    TestSequence(TestLauncher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    protected void doWork() throws AppException {
        SpatialView view = launcher.window.viewPanel.getSpatialDisplay();
        // With no selected view, the task fails before any step is queued.
        if (view == null) {
            throw new AppException("No active view!");
        }
        // The controller is cast to ModelView; any other type throws ClassCastException.
        ModelView table = (ModelView) view.getController();
        TextSearchBar statusPanel = table.getSearchBar();
        Runnable[] runners = new Runnable[]{
                new ViewRefreshTask(this, table),
                new ViewRefreshTaskAlt(this, table),
                new TextSearchCheckTask(this, statusPanel),
                new ViewRotateTask(this, table),
                new ViewResetTask(this, table),
                new ViewFitTask(this, table),
                new ViewPanTask(this, table)
        };
        // doWork runs off the event thread, so the steps are handed to the event queue instead of
        // being run here.
        SwingUtilities.invokeLater(new SequentialRunnable(runners, 0));
    }
}
