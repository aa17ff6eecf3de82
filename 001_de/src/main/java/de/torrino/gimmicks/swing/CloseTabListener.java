/*
 * Action listener for a tab's close button. It looks up the panel's tab index at click time and
 * removes that tab, because earlier removals shift the indices.
 */
package de.torrino.gimmicks.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes a tab when pressed.
 */
class CloseTabListener implements ActionListener
{
  final StyledTabbedPane tabPane;
  final TabComponentPanel panel;

  CloseTabListener(TabComponentPanel panel, StyledTabbedPane tabPane)
  {
    this.panel = panel;
    this.tabPane = tabPane;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Find the tab's current index
    int i = panel.tabPane.indexOfTabComponent(panel);
    // A negative index means the panel is no longer a tab component of the pane, so nothing is
    // removed.
    if (i >= 0)
    {
      panel.tabPane.removeTabAt(i);
    }
  }
}
