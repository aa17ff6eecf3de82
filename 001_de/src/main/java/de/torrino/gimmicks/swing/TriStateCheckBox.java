package de.torrino.gimmicks.swing;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Tri-state check box.
 */
public class TriStateCheckBox extends JCheckBox
{
    private Icon indeterminateIcon;
    private Icon unselectedIcon;
    private Icon selectedIcon;

    public TriStateCheckBox()
    {
      this(null, null, false);
    }

    public TriStateCheckBox(final String text, final Icon icon, final boolean selected)
    {
      setModel(new TriStateButtonModel());
      // Sets the selection on the model directly, before init applies text and icon.
      model.setSelected(selected);
      init(text, icon);
    }

    /**
     * Sets a specific state. This method must be used instead ov {@link #setSelected(boolean)}.
     * This can be <code>null</code> for the indeterminate state.
     *
     * @param state the state of the checkbox.
     */
    public void setState(final Boolean state)
    {
      // Null means indeterminate. The indeterminate icon replaces both the normal and the selected
      // icon, so the look does not depend on selection.
      if (state == null)
      {
        ((TriStateButtonModel) getModel()).setIndeterminate(true);
        if (indeterminateIcon != null)
        {
          setSelectedIcon(indeterminateIcon);
          setIcon(indeterminateIcon);
        }
      }
      else
      {
        // Restores the normal icons. setSelected also clears the indeterminate flag in the model.
        setIcon(unselectedIcon);
        setSelectedIcon(selectedIcon);
        setSelected(state);
      }
    }

    public void setIcons(final Icon unselected, final Icon selected, final Icon indeterminate)
    {
      unselectedIcon = unselected;
      selectedIcon = selected;
      indeterminateIcon = indeterminate;
      // Re-applies the current state so the new icons show at once.
      setState(isIndeterminate() ? null : isSelected());
    }

    /**
     * Checks, if the {@link TriStateCheckBox} is indeterminate.
     *
     * @return <code>true</code>, if the {@link TriStateCheckBox} is indeterminate.
     */
    public boolean isIndeterminate()
    {
      return ((TriStateButtonModel) getModel()).isIndeterminate();
    }

    /** {@inheritDoc}. */
    @Override
    protected void paintComponent(final Graphics g)
    {
      super.paintComponent(g);
    }
}
