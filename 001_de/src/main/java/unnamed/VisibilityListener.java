package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Ein Komponentenlistener, der verfolgt, ob der "Tab"
 * aktuell angezeigt wird, oder nicht.
 */
class VisibilityListener extends ComponentAdapter
{
    final FadingComponent popup;

    VisibilityListener(FadingComponent popup)
    {
        this.popup = popup;
    }

    /**
     * Der Tab wird angezeigt
     */
    @Override
    public void componentShown(ComponentEvent e)
    {
        // Each setFlag call re-evaluates readiness. The position is updated only after both flags
        // are current.
        popup.stateTracker.setFlag("tabShowing", Boolean.TRUE);
        // und auch f\u00FCr die AttachedComponent
        popup.stateTracker.setFlag("attachedComponentShowing",
                                   popup.isAttachedComponentShowing());
        popup.updatePosition();
    }

    /**
     * Der Tab ist ausgeblendet
     */
    @Override
    public void componentHidden(ComponentEvent e)
    {
        // Only this flag is cleared. A single false flag is enough to make the popup not ready.
        popup.stateTracker.setFlag("tabShowing", Boolean.FALSE);
    }
}
