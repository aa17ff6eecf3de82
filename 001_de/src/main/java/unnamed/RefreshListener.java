package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dieser ActionListener bringt das Popup dazu, die
 * Oberfl\u00E4che neu zu zeichnen.<br/>
 * Dazu wird die {@link FadingComponent#refresh()}-Methode
 * aufgerufen, wann immer der Event generiert wird.
 */
class RefreshListener implements ActionListener
{
    final FadingComponent popup;

    RefreshListener(FadingComponent popup)
    {
        this.popup = popup;
    }

    /**
     * Calls refresh for every event received, so refresh runs as often as the event source fires.
     */
    public void actionPerformed(ActionEvent evt)
    {
        popup.refresh();
    }
}
