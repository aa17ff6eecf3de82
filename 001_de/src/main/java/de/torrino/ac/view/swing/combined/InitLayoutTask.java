/*
 * Runs once on the event thread to install the results tabs as the split pane's bottom half. It
 * then connects the divider in both directions: user moves go to dividerSetting, and setting
 * changes come back to the divider.
 */
package de.torrino.ac.view.swing.combined;

import javax.swing.JTabbedPane;

class InitLayoutTask implements Runnable {
  final JTabbedPane tabs;
  final CombinedPanel panel;

  InitLayoutTask(CombinedPanel p, JTabbedPane t) {
    super();
    this.panel = p;
    this.tabs = t;
  }

  @Override
  public void run() {
    panel.splitPane.setBottomComponent(tabs);
    int divPos = CombinedPanel.dividerSetting.getValue();
    // A stored position of zero or less, as with the default of -1, pushes the divider to its
    // maximum, so only the canvas is visible.
    if (divPos > 0) {
      panel.splitPane.setDividerLocation(divPos);
    } else {
      panel.splitPane.setDividerLocation(panel.splitPane.getMaximumDividerLocation());
    }
    panel.splitPane.addPropertyChangeListener(new DividerListener(this));
    panel.dividerListener = new LastDividerListener(this);
    CombinedPanel.dividerSetting.addPropertyChangeListener(panel.dividerListener);
  }
}
