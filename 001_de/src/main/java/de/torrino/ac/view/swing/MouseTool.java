package de.torrino.ac.view.swing;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Something that can create popup menus
 */
public interface MouseTool {
  /**
   * Creates a popup menu for the mouse event or may return <code>null</code>.
   *
   * @param e The event to handle
   * @return A popup menu, or <code>null</code>
   */
  JPopupMenu createPopupMenu(MouseEvent e);
}
