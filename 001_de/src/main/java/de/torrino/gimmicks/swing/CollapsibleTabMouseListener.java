package de.torrino.gimmicks.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the tab that is already selected collapses all panels of a
 * {@link CollapsibleTabbedPane}; a click on another tab is left to the tabbed pane, which selects
 * and expands it.<br>
 */
class CollapsibleTabMouseListener extends MouseAdapter
{
  final CollapsibleTabbedPane tabs;
  /**
   * The selection before the current press; the tabbed pane's own listener has already changed
   * it when this listener is called.
   */
  private int lastSelected = -1;

  CollapsibleTabMouseListener(final CollapsibleTabbedPane tabs)
  {
    super();
    this.tabs = tabs;
  }

  @Override
  public void mouseEntered(final MouseEvent e)
  {
    // Entering records the selection, so the first press after entering compares against it.
    lastSelected = tabs.getSelectedIndex();
  }

  @Override
  public void mousePressed(final MouseEvent e)
  {
    if (e.getButton() == MouseEvent.BUTTON1)
    {
      final int index = tabs.indexAtLocation(e.getX(), e.getY());
      // Presses outside any tab give -1 and are ignored.
      if ((index >= 0) && (index == lastSelected))
      {
        // Index -1 clears the selection, which collapses all panels.
        tabs.setSelectedIndex(-1);
        tabs.invalidate();
        tabs.repaint();
      }
    }
    // Updated after every press, including presses with other buttons.
    lastSelected = tabs.getSelectedIndex();
  }
}
