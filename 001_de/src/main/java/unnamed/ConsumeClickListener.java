package unnamed;

import net.java.balloontip.BalloonTip;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Ein Listener f\u00FCr Mausklicks auf die Komponente,
 * der die Mausklicks konsumiert.
 */
class ConsumeClickListener extends MouseAdapter
{
    final BalloonTip popup;

    ConsumeClickListener(BalloonTip popup)
    {
        this.popup = popup;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Marks the click consumed, so handlers that check isConsumed skip it.
        e.consume();
    }
}
