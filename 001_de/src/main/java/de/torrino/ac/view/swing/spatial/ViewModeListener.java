package de.torrino.ac.view.swing.spatial;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This listener causes an update of the visibility of view panels.
 *
 */
class ViewModeListener implements ItemListener {

    final SpatialPanel panel;

    ViewModeListener( SpatialPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void itemStateChanged( ItemEvent e ) {
        // Only SELECTED is handled, so the DESELECTED event of the same change does not update a
        // second time.
        if ( e.getStateChange() == ItemEvent.SELECTED )
            panel.updateVisibility();
    }
}
