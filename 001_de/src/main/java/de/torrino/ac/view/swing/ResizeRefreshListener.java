/*
 * Rebuilds the CategoryTabs lists through onChange when they are resized. A resize while the tabs
 * are hidden is only flagged and is replayed once, on the next componentShown.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeRefreshListener extends ComponentAdapter {
  final CategoryTabs tabs;
  private boolean pendingRefresh;

  ResizeRefreshListener(CategoryTabs tabs) {
    this.tabs = tabs;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    if (tabs.isVisible()) {
      tabs.onChange();
    } else {
      pendingRefresh = true;
    }
  }

  @Override
  public void componentShown(ComponentEvent e) {
    if (pendingRefresh) {
      pendingRefresh = false;
      tabs.onChange();
    }
  }
}
