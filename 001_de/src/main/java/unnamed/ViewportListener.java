/*
 * Reacts to each change of a watched scroll viewport by moving the balloon tip and setting the
 * StateTracker flag "withinViewport" to whether the tip point lies inside every listed viewport.
 * The tracker then hides the popup while any of its flags is false.
 */
package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.java.balloontip.BalloonTip;

/**
 * verfolgt die Bewegungen in den Scrollpanes
 */
class ViewportListener implements ChangeListener
{
    Vector<JViewport> viewports;
    final BalloonTip popup;
    final StateTracker stateTracker;

    ViewportListener(BalloonTip popup, StateTracker stateTracker)
    {
        this.popup = popup;
        this.stateTracker = stateTracker;
        viewports = new Vector<JViewport>();
    }

    public void stateChanged(ChangeEvent e)
    {
        // Refreshed first so that the tip location tested below is current.
        popup.refreshLocation();

        Point pos = popup.getPositioner().getTipLocation();

        boolean inside = false;

        for (JViewport viewport : viewports)
        {
            Point viewportLoc = viewport.getLocation();
            // Puts the viewport's bounds in the attached component's coordinate space.
            Rectangle realViewport = new Rectangle(
                    SwingUtilities.convertPoint(viewport,
                                                viewportLoc,
                                                popup.getAttachedComponent()),
                    viewport.getSize()
            );

            // One pixel above the top edge still counts as inside; the right and bottom edges are
            // inclusive.
            if (pos.y >= realViewport.y - 1 &&
                pos.y <= realViewport.y + realViewport.height &&
                pos.x >= realViewport.x &&
                pos.x <= realViewport.x + realViewport.width)
            {
                inside = true;
            }
            else
            {
                // One viewport that misses the tip decides the result, so the loop stops there.
                inside = false;
                break;
            }
        }

        // With no viewports no flag is set, and visibility depends on the other flags.
        if (!viewports.isEmpty())
        {
            stateTracker.setFlag("withinViewport", inside);
        }
    }
}
