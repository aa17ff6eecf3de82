package de.torrino.app.swing;

import java.awt.Frame;
import java.util.prefs.Preferences;

import unnamed.HitTester;
import unnamed.ProgressListener;

/**
 * Holds the context of the application.
 */
public interface AppContext {

    /**
     * Returns the painter of the current view, which draws the model into a given target.
     * @return painter of the current view
     */
    HitTester getHitTester();

    /**
     * Returns the listener which shows the progress of long running work.
     * @return progress listener
     */
    ProgressListener getProgressListener();

    /**
     * Returns the top level frame.
     * @return top level frame window
     */
    Frame getFrame();

    /**
     * Returns the preferences.
     * @return preferences
     */
    Preferences getPreferences();

    /**
     * Returns the aspect ratio (width / height) of the current view.
     * @return aspect ratio of the current view
     */
    double getViewAspectRatio();
}
