/*
 * Runs when a panel's drawing has loaded. It connects the panel to the pane's current active
 * listener and shared mouse dispatcher, then tells tab listeners the path.
 */
package de.torrino.ac.view.swing.combined;

import unnamed.BackgroundTask;
import de.torrino.ac.view.swing.spatial.SpatialView;
import unnamed.LoadListener;

class LoadDoneListener implements LoadListener {
    final DrawingDisplayPanel panel;
    final String path;
    final CombiTabbedPane tabbedPane;

    LoadDoneListener(CombiTabbedPane j, DrawingDisplayPanel p, String s) {
        super();
        this.tabbedPane = j;
        this.panel = p;
        this.path = s;
    }

    @Override
    public void onResult(BackgroundTask task) {
        // Panels loaded after setActiveListener get the listener here, since setActiveListener
        // only reached the tabs existing at that time.
        if (tabbedPane.activeListener != null) {
            panel.addListener(tabbedPane.activeListener);
        }
        final SpatialView sd = panel.getSpatialDisplay();
        if (sd != null) {
            // Removing before adding keeps the dispatcher from being registered twice on the same
            // components.
            CombiTabbedPane.removeMouseListenerRecursive(sd.getViewComponent(),
                    tabbedPane.mouseHandler);
            CombiTabbedPane.addMouseListenerRecursive(sd.getViewComponent(),
                    tabbedPane.mouseHandler);
        }
        tabbedPane.fireTabChanged(path);
    }
}
