package unnamed;

import net.java.balloontip.BalloonTip;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Ein spezieller Listener f\u00FCr die Popupkomponente, um zu
 * erkennen, dass die Komponente jetzt im Darstellungsbaum
 * gelandet ist.
 */
class AncestorAddedListener implements AncestorListener
{
    final BalloonTip popup;

    AncestorAddedListener(BalloonTip popup)
    {
        this.popup = popup;
    }

    /**
     * Shows the popup when the component first joins a hierarchy, then removes this listener so
     * that later additions do not show it again.
     */
    public void ancestorAdded(AncestorEvent event)
    {
        popup.setVisible(true);
        // das war wirklich nur ein Mal
        event.getComponent().removeAncestorListener(this);
    }

    public void ancestorRemoved(AncestorEvent event)
    {
    }

    public void ancestorMoved(AncestorEvent event)
    {
    }
}
