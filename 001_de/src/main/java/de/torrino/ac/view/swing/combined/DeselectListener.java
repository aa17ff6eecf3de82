package de.torrino.ac.view.swing.combined;

import de.torrino.ac.view.standard.spatial.SpatialViewState;
import de.torrino.ac.view.swing.PickListener;

import unnamed.TreeNode2;

/**
 * A {@link PickListener} that requests a redraw of the view whenever an item is picked.
 */
class DeselectListener implements PickListener
{
    DeselectListener(final DrawingDisplayPanel panel, final SpatialViewState view)
    {
        this.panel = panel;
        this.view = view;
    }

    /* (non-Javadoc)
     * @see de.torrino.ac.view.swing.PickListener#onItemSelected(unnamed.TreeNode2)
     */
    @Override
    public void onItemSelected(final TreeNode2 item)
    {
        // The picked item, which may be null, is ignored. Any pick causes a redraw so stale
        // overlays disappear.
        view.refresh(false);
    }

    final SpatialViewState view;
    final DrawingDisplayPanel panel;
}
