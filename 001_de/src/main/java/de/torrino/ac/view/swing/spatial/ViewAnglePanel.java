/*
 * Spinner for the perspective view angle in whole degrees. It is enabled only for a perspective,
 * auto-scaled controller and is rebuilt from the controller's current, minimum and maximum angles
 * on mode events. Its edits go back to the controller through ViewAngleChangeListener.
 */
package de.torrino.ac.view.swing.spatial;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import de.torrino.ac.view.standard.spatial.SpatialController;

import unnamed.Icons;

public class ViewAnglePanel extends JPanel implements PropertyChangeListener {
  SpatialController manipulator;

  /**
   * Read by ViewAngleChangeListener; it starts disabled until a suitable controller is attached.
   */
  final JSpinner angleSpinner;
  public ViewAnglePanel() {
    super(new FlowLayout());
    this.add(new JLabel(Icons.CHANGE_VIEW_ANGLE, JLabel.RIGHT));
    this.add(angleSpinner = new JSpinner(new SpinnerNumberModel()));
    angleSpinner.setEnabled(false);
    angleSpinner.addChangeListener(new ViewAngleChangeListener(this));
  }

  private static int radiansToDegrees(final double angleScale) {
    // Rounds to the nearest degree: 0.7854 radians gives 45.
    return (int) Math.round(Math.toDegrees(angleScale));
  }

  private void updateSpinner() {
    if (manipulator != null && manipulator.isPerspective() && manipulator.isAutoScaled()) {
      // A fresh model with step 1 resets the allowed range each time the projection mode changes.
      angleSpinner.setModel(new SpinnerNumberModel(
                              radiansToDegrees(manipulator.getViewAngle()),
                              radiansToDegrees(manipulator.getMinViewAngle()),
                              radiansToDegrees(manipulator.getMaxViewAngle()), 1));
      angleSpinner.setEnabled(true);
    }
    else {
      // The current value stays but can no longer be edited.
      angleSpinner.setEnabled(false);
    }
  }

  public void setProjectionManipulator(final SpatialController pm) {
    if (manipulator!=null)
      manipulator.getChangeSupport().removePropertyChangeListener(this);
    manipulator = pm;
    if (manipulator!=null) {
      manipulator.getChangeSupport().addPropertyChangeListener(this);
      updateSpinner();
    }
  }

  public void propertyChange(final PropertyChangeEvent evt) {
    if ("ProjectionManipulator.Perspective".equals(evt.getPropertyName()))
      updateSpinner();
    else if ("ProjectionManipulator.ViewAngle".equals(evt.getPropertyName())) {
      // detach the manipulator so the spinner's change listener does not write the value back
      SpatialController vm = manipulator;
      // The finally block restores the controller even if setValue throws, so later edits still
      // reach it.
      try {
        manipulator = null;
        angleSpinner.setValue(new Integer(radiansToDegrees(vm.getViewAngle())));
      }
      finally {
        manipulator = vm;
      }
    }
    else if ("ProjectionManipulator.ProjectionEnabled".equals(evt.getPropertyName()))
      updateSpinner();
  }

}
