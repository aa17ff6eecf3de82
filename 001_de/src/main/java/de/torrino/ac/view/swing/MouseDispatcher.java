package de.torrino.ac.view.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * A mouse controller that handles popup triggers for a given {@link MouseTool}
 */
public class MouseDispatcher extends MouseAdapter {
  /**
   * May be null; then no popup is ever shown.
   */
  private MouseTool provider;

  public MouseDispatcher() {
    this(null);
  }

  public MouseDispatcher(MouseTool provider) {
    this.provider = provider;
  }

  /**
   * Sets the provider
   *
   * @param provider The provider to use
   */
  public void setProvider(MouseTool provider) {
    this.provider = provider;
  }

  /**
   * If the given event is a popup trigger, request the popup menu from
   * {@link #provider} and displays it.
   *
   * @param e The event to handle
   */
  private void showPopup(MouseEvent e) {
    // Platforms differ on whether press or release is the popup trigger, so both handlers call
    // this, and only the trigger event opens a menu.
    if ((provider != null) && e.isPopupTrigger()) {
      JPopupMenu menu = provider.createPopupMenu(e);
      if (menu != null) {
        // The menu opens at the event position, relative to the component that received the event.
        menu.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  /**
   * {@inheritDoc}
   * Calls {@link #showPopup(java.awt.event.MouseEvent)}
   */
  @Override
  public void mousePressed(MouseEvent e) {
    showPopup(e);
  }

  /**
   * {@inheritDoc}
   * Calls {@link #showPopup(java.awt.event.MouseEvent)}
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    showPopup(e);
  }
}
