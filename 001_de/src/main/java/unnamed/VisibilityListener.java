package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import net.java.balloontip.BalloonTip;

/**
 * Ein Komponentenlistener, der verfolgt, ob der "Tab"
 * aktuell angezeigt wird, oder nicht.
 */
class VisibilityListener extends ComponentAdapter
{
    final BalloonTip popup;
    final StateTracker stateTracker;

    VisibilityListener(BalloonTip popup, StateTracker stateTracker)
    {
        this.popup = popup;
        this.stateTracker = stateTracker;
    }

    /**
     * Der Tab wird angezeigt
     */
    @Override
    public void componentShown(ComponentEvent e)
    {
        // Each setFlag call re-evaluates readiness. The position is updated only after both flags
        // are current.
        stateTracker.setFlag("tabShowing", Boolean.TRUE);
        // und auch f\u00FCr die AttachedComponent
        stateTracker.setFlag("attachedComponentShowing",
                             popup.getAttachedComponent().isShowing());
        popup.refreshLocation();
    }

    /**
     * Der Tab ist ausgeblendet
     */
    @Override
    public void componentHidden(ComponentEvent e)
    {
        // Only this flag is cleared. A single false flag is enough to make the popup not ready.
        stateTracker.setFlag("tabShowing", Boolean.FALSE);
    }
}
