package de.torrino.ac.view.swing.spatial;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * This class forces an update of the scale and a repaint on resize and when shown.
 *
 */
class ComponentRefreshListener extends ComponentAdapter {
    final ReducedViewPanel view;

    ComponentRefreshListener( final ReducedViewPanel owner ) {
        super();
        this.view = owner;
    }

    @Override
    public void componentResized( final ComponentEvent ev ) {
        // The scale depends on the component size, so it is recomputed before repainting on resize
        // and when the panel becomes visible.
        view.updateScale();
        view.repaint();
    }

    @Override
    public void componentShown( final ComponentEvent ev ) {
        view.updateScale();
        view.repaint();
    }
}
