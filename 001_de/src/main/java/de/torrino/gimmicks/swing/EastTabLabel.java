package de.torrino.gimmicks.swing;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Renders tab titles on the east side (vertical labels).<br>
 */
class EastTabLabel extends JLabel
{

  final CollapsibleTabbedPane tabs;

  EastTabLabel(final CollapsibleTabbedPane tabs, final String tabTitle, final Icon icon, final int hAlign)
  {
    super(tabTitle, icon, hAlign);
    this.tabs = tabs;
  }

  @Override
  public void updateUI()
  {
    // A look-and-feel update reinstalls RotatedLabelUI(false) here instead of the default label
    // UI.
    setUI(new RotatedLabelUI(false));
  }
}
