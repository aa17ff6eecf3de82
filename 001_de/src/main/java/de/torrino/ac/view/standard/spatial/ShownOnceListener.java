package de.torrino.ac.view.standard.spatial;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Listener to call view.resetToFrontView upon
 * first show/resize event.
 * <p/>
 *
 */
class ShownOnceListener extends ComponentAdapter
{
    final Component component;
    final ProjectionView view;

    /**
     * Create a new listener.
     *
     * @param view view to reset
     * @param component the component being listened to
     */
    ShownOnceListener(ProjectionView view, Component component)
    {
        this.view = view;
        this.component = component;
    }

    @Override
    public void componentShown(ComponentEvent evt)
    {
        view.resetView();
        // Removes itself after the first event, so the reset to the front view happens exactly
        // once.
        component.removeComponentListener(this);
    }

    @Override
    public void componentResized(ComponentEvent evt)
    {
        // A resize counts like a show, so whichever event arrives first triggers the reset.
        componentShown(evt);
    }
}
