/*
 * Writes the spinner's whole-degree value to the owner's controller as radians, then resets the
 * controller. Nothing is written while the owner has no controller.
 */
package de.torrino.ac.view.swing.spatial;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewAngleChangeListener implements ChangeListener {
  final ViewAnglePanel owner;

  ViewAngleChangeListener(final ViewAnglePanel owner) {
    this.owner = owner;
  }

  public void stateChanged(final ChangeEvent e) {
    if (owner.manipulator != null) {
      owner.manipulator.setViewAngle(Math.toRadians(((Number) owner.angleSpinner.getValue()).intValue()));
      owner.manipulator.reset();
    }
  }
}
