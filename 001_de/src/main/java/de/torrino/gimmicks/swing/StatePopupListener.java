/*
 * Shows the state's popup at the mouse position when a press or release is the platform popup
 * trigger and the state is active. Both events are checked because platforms differ in which of
 * them reports the popup trigger.
 */
package de.torrino.gimmicks.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StatePopupListener extends MouseAdapter
{
    final State state;
    final StateToggleButton button;

    StatePopupListener(final StateToggleButton button, final State state)
    {
      this.button = button;
      this.state = state;
    }

    @Override
    public void mousePressed(final MouseEvent e)
    {
      showPopupIfTriggered(e);
    }

    @Override
    public void mouseReleased(final MouseEvent e)
    {
      showPopupIfTriggered(e);
    }

    private void showPopupIfTriggered(final MouseEvent e)
    {
      if (state.isActive() && e.isPopupTrigger())
      {
        state.showPopup(e.getComponent(), e.getX(), e.getY());
      }
    }

}
