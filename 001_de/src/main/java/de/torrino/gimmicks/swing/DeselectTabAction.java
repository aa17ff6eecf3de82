/*
 * Collapse action shared by a panel's header buttons, labelled through its I18n key.
 */
package de.torrino.gimmicks.swing;

import java.awt.event.ActionEvent;

/**
 * Deselect the tab.<br>
 */
class DeselectTabAction extends I18nAction
{
  final CollapsibleTabbedPane tabs;
  final CollapsibleTabPanel panel;

  DeselectTabAction(final CollapsibleTabPanel panel, String key, final CollapsibleTabbedPane tabs)
  {
    super(key);
    this.panel = panel;
    this.tabs = tabs;
  }

  @Override
  public void actionPerformed(final ActionEvent e)
  {
    // Index -1 matches no tab, so the pane's override collapses every panel.
    tabs.setSelectedIndex(-1);
    tabs.invalidate();
    tabs.repaint();
  }
}
