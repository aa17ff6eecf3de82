/*
 * West-side tab label whose rotated UI, created with true, is reinstalled whenever the look and
 * feel updates.
 */
package de.torrino.gimmicks.swing;

import javax.swing.Icon;
import javax.swing.JLabel;

class WestTabLabel extends JLabel
{

  final CollapsibleTabbedPane tabs;

  WestTabLabel(final CollapsibleTabbedPane tabs, final String tabTitle, final Icon icon, final int hAlign)
  {
    super(tabTitle, icon, hAlign);
    this.tabs = tabs;
  }

  @Override
  public void updateUI()
  {
    setUI(new RotatedLabelUI(true));
  }
}
