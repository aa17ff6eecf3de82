/*
 * Hides the attached balloon tip on any action event, no matter which source fires it.
 */
package unnamed;

import net.java.balloontip.BalloonTip;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dieser ActionListener l\u00E4sst das Popup verschwinden.
 */
class CloseListener implements ActionListener
{
    final BalloonTip popup;

    CloseListener(BalloonTip popup)
    {
        this.popup = popup;
    }

    public void actionPerformed(ActionEvent evt)
    {
        popup.setVisible(false);
    }
}
