/*
 * Draggable diamond for the reference distance, drawn as a vertical line that is dotted while idle
 * and solid while dragged. Its position is the plot width minus scale times the distance, and
 * horizontal drags change the distance on the owner's controller.
 */
package de.torrino.ac.view.swing.spatial;

import de.torrino.i18n.I18n;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;

class ReferenceDistanceHandle extends ShapeManipulator {
  final ReducedViewPanel owner;

  ReferenceDistanceHandle(final ReducedViewPanel panel, final Cursor cursor, final Shape shape) {
    super(panel, cursor, shape);
    owner = panel;
  }

  public void paint(final Graphics2D g2) {
    if (position != null) {
      g2.setColor(isActive() ? Color.red : Color.black);
      g2.setStroke(isActive() ? ReducedViewPanel.plainStroke : ReducedViewPanel.dottedStroke);
      g2.drawLine(position.x, 4, position.x, owner.getSize().height - 4);
      fillShape(g2);
    }
  }

  public void dragBy(final int movedX, final int movedH) {
    if (movedX != 0) {
      position.translate(movedX, 0);
      // Moving right reduces the distance: scale 4 and a 12 px move lower it by 3.
      owner.manipulator.setReferenceDistance(owner.manipulator.getReferenceDistance() - (movedX / owner.scale));
      updatePosition();
    }
  }

  public void updatePosition() {
    if (owner.manipulator != null) {
      final Dimension dim = owner.getSize();
      // Example: plot width 380, scale 3 and distance 40 give x = 260, 16 px above the bottom.
      final double panformd = owner.getPlotWidth() - (owner.scale * owner.manipulator.getReferenceDistance());
      position = new Point((int) panformd, dim.height - 8 - 8);
    }
    else
      position = null;
  }

  public void propertyChange(final PropertyChangeEvent evt) {
    if ("ProjectionManipulator.ReferenceDistance".equals(evt.getPropertyName()))
      updatePosition();
  }

  public String getToolTipText() {
    // The tooltip also reports the view width at the current reference distance, filled into the
    // "tttProjReferenceDistance" pattern.
    return owner.manipulator != null ? I18n.format("tttProjReferenceDistance",
                                           Double.valueOf(owner.manipulator.getReferenceDistance()),
                                           Double.valueOf(owner.manipulator.getViewWidthAt(owner.manipulator.getReferenceDistance()))) : null;
  }
}
