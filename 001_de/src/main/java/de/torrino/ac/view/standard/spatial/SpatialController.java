/*
 * Declares the view state a spatial view works with: perspective and auto-scale flags, view angle
 * and its limits, front and back clip distances, center depth, reference distance, aspect ratio,
 * projection transform, rendering at an overlay level, panning and reset. It extends ChangeSource,
 * so listeners can be registered on the same object.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.model.standard.spatial.SpatialPainter;

import java.beans.PropertyChangeSupport;

import unnamed.Point2;
import unnamed.Point32;
import unnamed.Transform3D;

/**
 * Controls the view state of a spatial view.
 */
public interface SpatialController extends ChangeSource {

  boolean isPerspective();

  boolean isAutoScaled();

  void setPerspective(boolean locked);

  double getMinViewAngle();

  double getMaxViewAngle();

  double getViewAngle();

  void setViewAngle(double factor);

  boolean isBackClippingEnabled();

  void setBackClippingEnabled(boolean animating);

  double getFrontClipDistance();

  void setFrontClipDistance(double x);

  double getBackClipDistance();

  void setBackClipDistance(double y);

  double getCenterDepth();

  double getReferenceDistance();

  void setReferenceDistance(double a);

  double getViewWidthAt(double value);

  double getViewAspectRatio();

  void reset();

  Transform3D getProjectionTransform();

  void renderAt(SpatialPainter context, Transform3D textHelper, int overlayLevel);

  Point2 getModelCenter();

  void panBy(Point32 options);

  /**
   * Gives callers a shared PropertyChangeSupport so they can listen for individual property
   * changes.
   */
  PropertyChangeSupport getChangeSupport();

  Iterable<Object> getObjects();

}
