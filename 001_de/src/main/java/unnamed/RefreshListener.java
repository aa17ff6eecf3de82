package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.java.balloontip.BalloonTip;

/**
 * Dieser ActionListener bringt das Popup dazu, die
 * Oberfl\u00E4che neu zu zeichnen.<br/>
 * Dazu wird die {@link BalloonTip#refreshLocation()}-Methode
 * aufgerufen, wann immer der Event generiert wird.
 */
class RefreshListener implements ActionListener
{
    final BalloonTip popup;

    RefreshListener(BalloonTip popup)
    {
        this.popup = popup;
    }

    /**
     * Calls refreshLocation for every event received, so refreshLocation runs as often as the event source fires.
     */
    public void actionPerformed(ActionEvent evt)
    {
        popup.refreshLocation();
    }
}
