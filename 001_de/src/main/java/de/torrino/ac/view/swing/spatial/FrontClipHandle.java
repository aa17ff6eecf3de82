/*
 * Draggable marker for the front clip distance, drawn as a vertical line with an arrow shape. Its
 * x position is the plot width minus scale times the distance, and horizontal drags are turned
 * back into distance changes on the owner's controller.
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

class FrontClipHandle extends ShapeManipulator {
  final ReducedViewPanel owner;

  FrontClipHandle(final ReducedViewPanel panel, final Cursor cursor, final Shape shape) {
    super(panel, cursor, shape);
    owner = panel;
  }

  public void paint(final Graphics2D g2) {
    if (owner.manipulator != null) {
      g2.setColor(isActive() ? Color.red : Color.black);
      g2.setStroke(ReducedViewPanel.plainStroke);
      g2.drawLine(position.x, 4, position.x, owner.getSize().height - 4);
      fillShape(g2);
    }
  }

  public void dragBy(final int movedX, final int movedH) {
    if (movedX != 0) {
      position.translate(movedX, 0);
      // Dragging right shrinks the distance: with scale 2, a 10 px move lowers it by 5. Handles
      // only become active while the panel's scale is non-zero.
      owner.manipulator.setFrontClipDistance(owner.manipulator.getFrontClipDistance() - (movedX / owner.scale));
      updatePosition();
    }
  }

  public void updatePosition() {
    if (owner.manipulator != null) {
      final Dimension dim = owner.getSize();
      // Example: plot width 380, scale 2 and distance 50 give x = 280; y sits 16 px above the
      // bottom edge.
      final double panformd = owner.getPlotWidth() - (owner.scale * owner.manipulator.getFrontClipDistance());
      position = new Point((int) panformd, dim.height - 8 - 8);
    }
    else
      position = null;
  }

  public void propertyChange(final PropertyChangeEvent evt) {
    if ("ProjectionManipulator.FrontClipDistance".equals(evt.getPropertyName()))
      updatePosition();
  }

  public String getToolTipText() {
    return owner.manipulator != null ? I18n.format("tttProjFrontClipDist",
                                           Double.valueOf(owner.manipulator.getFrontClipDistance())) : null;
  }
}
