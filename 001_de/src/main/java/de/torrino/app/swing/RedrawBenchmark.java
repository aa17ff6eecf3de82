/*
 * Background task that sets up a redraw benchmark on the selected spatial view. It sets a debug
 * mask and registers a listener that adds reported redraw times into two counters. It then queues
 * two refreshes, fifty quarter-turn rotations and a statistics print, which SequentialRunnable
 * runs one after another on the Swing event thread.
 */
package de.torrino.app.swing;

import de.torrino.autocad.AppException;
import de.torrino.ac.view.swing.spatial.ModelView;
import de.torrino.ac.view.swing.spatial.SpatialView;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import unnamed.BackgroundTask;
import de.torrino.generics.util.SimpleCounter;

class RedrawBenchmark extends BackgroundTask {

    final BenchmarkLauncher launcher;

    RedrawBenchmark(BenchmarkLauncher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    protected void doWork() throws AppException {
        // The debug mask must be set before the listener is added, or the redraw time messages are
        // not sent.
        Debug.setMask(32L);
        SpatialView view = launcher.window.viewPanel.getSpatialDisplay();
        if (view == null) {
            throw new AppException("No active view found!");
        }
        // The selected view's controller is cast to ModelView; any other type throws
        // ClassCastException.
        ModelView table = (ModelView) view.getController();
        final SimpleCounter drawStats = new SimpleCounter();
        final SimpleCounter totalStats = new SimpleCounter();
        // The listener adds to both counters as redraws are reported, and the print task reads
        // them only after every redraw step has run.
        Debug.addMessageHandler(new RedrawTimeListener(this, totalStats, drawStats));
        Collection<Runnable> runners = new LinkedList<Runnable>();
        runners.add(new RedrawTask(this, table));
        runners.add(new RedrawTaskAlt(this, table));
        // Fifty quarter turns make 25π radians, which is twelve and a half full turns.
        for (int i = 0; i < 50; ++i) {
            runners.add(new RotateViewTask(this, table));
        }
        runners.add(new PrintStatsTask(this, drawStats, totalStats));
        // The steps are queued with invokeLater instead of run here, because doWork runs off the
        // event thread and Swing views must be changed on that thread.
        SwingUtilities.invokeLater(new SequentialRunnable(runners.toArray(new Runnable[runners.size()]), 0));
    }
}
