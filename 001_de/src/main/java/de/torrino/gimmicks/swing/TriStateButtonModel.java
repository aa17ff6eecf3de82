package de.torrino.gimmicks.swing;

import javax.swing.JToggleButton;

class TriStateButtonModel extends JToggleButton.ToggleButtonModel
{

    private boolean indeterminate;


    public void setIndeterminate(final boolean indeterminate)
    {
      // Entering or leaving indeterminate clears the selection. It calls super so the flag just
      // set is not reset by the override below.
      if (this.indeterminate != indeterminate)
      {
        this.indeterminate = indeterminate;
        super.setSelected(false);
      }
    }


    /**
     * Sets the <code>selected</code> state of the button
     * and leaves the indeterminate state.
     *
     * @param selected Whether or not this <code>JToggleButton</code> is selected.
     * @see JToggleButton#setSelected(boolean)
     */
    @Override
    public void setSelected(final boolean selected)
    {
      indeterminate = false;
      super.setSelected(selected);
    }


    /**
     * Indicates armed or not.
     * @return True if the component is armed or in an indeterminate state.
     */
    @Override
    public boolean isArmed()
    {
      // Reporting armed and pressed makes the box paint in its pressed look while indeterminate.
      return indeterminate || super.isArmed();
    }


    /**
     * Indicates pressed or not.
     * @return True if the component is pressed or in an indeterminate state.
     */
    @Override
    public boolean isPressed()
    {
      return indeterminate || super.isPressed();
    }


    public boolean isIndeterminate()
    {
      return indeterminate;
    }

}
