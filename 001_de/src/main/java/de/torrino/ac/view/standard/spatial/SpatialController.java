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

  boolean isLocked();

  boolean isAutoScaled();

  void setLocked(boolean locked);

  double getMinViewAngle();

  double getMinScale();

  double getMaxScale();

  void setViewAngle(double factor);

  boolean isAnimating();

  void setAnimating(boolean animating);

  double getOffsetX();

  void setOffsetX(double x);

  double getOffsetY();

  void setOffsetY(double y);

  double getRotation();

  double getAngle();

  void setAngle(double a);

  double scaleBy(double value);

  double getLastScale();

  void reset();

  Transform3D getVisibleBounds();

  void renderAt(SpatialPainter context, Transform3D textHelper, int overlayLevel);

  Point2 getLayout();

  void setRenderer(Point32 options);

  PropertyChangeSupport getChangeSupport();

  Iterable<Object> getObjects();

}
