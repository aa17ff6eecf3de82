package de.torrino.ac.view.swing.combined;

import de.torrino.ac.view.swing.PickListener;

import unnamed.LayoutFlag;
import unnamed.TreeNode2;

/**
 * A {@link PickListener} for the spatial view that remembers
 * the selected item in order to show it in the DXF tree when requested by the user.
 */
class SelectionListener implements PickListener
{
    SelectionListener(final DrawingDisplayPanel panel)
    {
        this.panel = panel;
    }

    /* (non-Javadoc)
     * @see de.torrino.ac.view.swing.PickListener#onItemSelected(unnamed.TreeNode2)
     */
    @Override
    public void onItemSelected(final TreeNode2 item)
    {
        // The button stays disabled for a null item, a null handle, or a handle without an entity.
        boolean enableButton = false;
        if (item != null)
        {
            final LayoutFlag handle = item.getHandle();
            if (handle != null)
            {
                // A null item leaves the previous holder in place and only disables the button. A
                // non-null handle always overwrites it, even with null.
                panel.drawingHolder = handle.getEntity();
                enableButton = panel.drawingHolder != null;
            }
        }
        panel.showInTreeAction.setEnabled(enableButton);
    }

    final DrawingDisplayPanel panel;
}
