/*
 * Draggable circle marking the model center in the side view. Its position comes from projecting
 * the controller's center through the panel's full transform. Drags are mapped back into model
 * space and applied as a pan. It refreshes on "Model.Moved" events, which the panel also sends
 * itself when the model changes.
 */
package de.torrino.ac.view.swing.spatial;

import de.torrino.i18n.I18n;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;

import unnamed.Point2;
import unnamed.Point32;
import unnamed.Transform3D;

class ModelCenterHandle extends ShapeManipulator {
  final ReducedViewPanel owner;

  ModelCenterHandle(final ReducedViewPanel panel, final Cursor cursor, final Shape shape) {
    super(panel, cursor, shape);
    owner = panel;
  }

  public void paint(final Graphics2D g2) {
    if (position != null) {
      g2.setColor(isActive() ? Color.red : Color.black);
      fillShape(g2);
      // A white outline over the filled shape keeps the marker visible on top of the rendered
      // model.
      g2.setStroke(new BasicStroke(2f));
      g2.setColor(Color.white);
      drawShape(g2);
    }
  }

  public void dragBy(final int movedX, final int movedY) {
    if (movedX != 0 || movedY != 0) {
      position.translate(movedX, movedY);
      final Point32 movedPoint = new Point32(movedX, movedY, 0);
      // The inverse model matrix turns the pixel delta into a model-space direction; if no inverse
      // is returned, the raw pixel delta is panned instead.
      final Transform3D movedMat = owner.createModelMatrix().inverse();
      if (movedMat != null)
        movedMat.transformDirectionInPlace(movedPoint);
      owner.manipulator.panBy(movedPoint);
    }
  }

  public void updatePosition() {
    if (owner.manipulator != null) {
      final Point2 p = owner.manipulator.getModelCenter();
      if (p != null) {
        final Point2 locp = owner.buildTransform().transform(p);
        position = new Point((int) locp.getX(), (int) locp.getY());
      }
      else
        position = null;
    }
    else
      position = null;
  }

  public void propertyChange(final PropertyChangeEvent evt) {
    if ("Model.Moved".equals(evt.getPropertyName()))
      updatePosition();
  }

  public String getToolTipText() {
    if (owner.manipulator != null) {
      final Point2 p = owner.manipulator.getModelCenter();
      // The depth is shown as an absolute value, so its sign is dropped from the tooltip.
      return p != null ? I18n.format("tttProjModelCenter",
                             Double.valueOf(p.getX()),
                             Double.valueOf(p.getY()),
                             Double.valueOf(p.getZ()),
                             Double.valueOf(Math.abs(owner.manipulator.getCenterDepth()))) : null;
    }
    return null;
  }
}
