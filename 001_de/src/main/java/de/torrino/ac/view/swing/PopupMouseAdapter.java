/*
 * Opens the search settings menu at the mouse position when a press or release is the platform's
 * popup trigger.
 */
package de.torrino.ac.view.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMouseAdapter extends MouseAdapter {

  PopupMouseAdapter(final TextSearchBar owner) {
    this.owner = owner;
  }

  @Override
  public void mousePressed(final MouseEvent e) {
    showPopupIfTriggered(e);
  }

  @Override
  public void mouseReleased(final MouseEvent e) {
    showPopupIfTriggered(e);
  }

  /**
   * Both press and release are checked because some platforms signal the popup trigger on press
   * and others on release.
   */
  private void showPopupIfTriggered(final MouseEvent e) {
    if (e.isPopupTrigger()) {
      owner.showSettingsMenu(e.getComponent(), e.getX(), e.getY());
    }
  }

  final TextSearchBar owner;
}
