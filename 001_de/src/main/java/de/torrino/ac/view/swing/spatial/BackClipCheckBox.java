/*
 * Mirrors a controller's back-clipping flag in a check box. Attaching a controller subscribes the
 * box to its change support and copies the current flag. Property events keep the box in sync, and
 * BackClipItemListener writes user toggles back to the controller.
 */
package de.torrino.ac.view.swing.spatial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import de.torrino.ac.view.standard.spatial.SpatialController;

import unnamed.CheckBox;

public class BackClipCheckBox extends CheckBox implements PropertyChangeListener {
  /**
   * Current controller, read directly by BackClipItemListener; null means nothing is attached.
   */
  SpatialController manipulator;


  public BackClipCheckBox() {
    super("cbBackclip", false);
    this.addItemListener(new BackClipItemListener(this));
  }


  public void setProjectionManipulator(final SpatialController pm) {
    // Detach from the old controller first so it no longer pushes events to this box.
    if (manipulator!=null)
      manipulator.getChangeSupport().removePropertyChangeListener(this);
    manipulator = pm;
    if (manipulator!=null) {
      manipulator.getChangeSupport().addPropertyChangeListener(this);
      setSelected(manipulator.isBackClippingEnabled());
      setEnabled(manipulator.isPerspective());
    }
    setEnabled(pm!=null);
  }

  public void propertyChange(final PropertyChangeEvent evt) {
    if ("ProjectionManipulator.BackClippingEnabled".equals(evt.getPropertyName()))
      setSelected(((Boolean) evt.getNewValue()).booleanValue());
    else if ("ProjectionManipulator.ProjectionEnabled".equals(evt.getPropertyName()))
      setEnabled(((Boolean) evt.getNewValue()).booleanValue());
  }

}
