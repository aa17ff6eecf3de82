/*
 * Keeps a state's toggle button pressed while the state is active, letting a release through only
 * for exclusive states; every other press change goes to the default model.
 */
package de.torrino.gimmicks.swing;

import javax.swing.JToggleButton;

class StateButtonModel extends JToggleButton.ToggleButtonModel
{
    final State state;
    final StateToggleButton button;

    StateButtonModel(final StateToggleButton button, final State state)
    {
      this.button = button;
      this.state = state;
    }

    @Override
    public void setPressed(final boolean b)
    {
      if (state.isActive() && !b)
      {
        if (state.isExclusive()) super.setPressed(b);
      }
      else
      {
        super.setPressed(b);
      }
    }

}
