/*
 * Forwards check box toggles to the owner's controller as the back-clipping flag, and ignores them
 * while no controller is attached.
 */
package de.torrino.ac.view.swing.spatial;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BackClipItemListener implements ItemListener {
  final BackClipCheckBox owner;

  BackClipItemListener(final BackClipCheckBox owner) {
    this.owner = owner;
  }


  public void itemStateChanged(final ItemEvent e) {
    if (owner.manipulator != null)
      owner.manipulator.setBackClippingEnabled(e.getStateChange() == ItemEvent.SELECTED);
  }
}
