package de.torrino.app.swing;

import java.awt.Frame;
import java.util.prefs.Preferences;

import unnamed.SpatialModel;
import unnamed.SpatialView;

/**
 * Holds the context of the application.
 */
public interface AppContext {

    /**
     * Returns the current model.
     * @return current model info
     */
    SpatialModel getModel();

    /**
     * Returns the current view.
     * @return current view info
     */
    SpatialView getView();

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
     * Returns the current zoom info.
     * @return current zoom info
     */
    double getZoom();
}
