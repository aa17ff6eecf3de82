/*
 * A piece of a protoline that yields its points and bounds under a transform and can return a
 * transformed segment.
 */
package de.torrino.ac.database;

import java.util.List;

import unnamed.BoundingBox;
import unnamed.Point2;
import unnamed.Transform3D;

/**
 * A segment of a {@link Protoline}.
 */
public interface ProtolineSegment {
  List<Point2> getPoints(Transform3D t);

  boolean isExpanded();

  boolean isClosed();

  ProtolineSegment transform(Transform3D t);

  void addBounds(BoundingBox bbox, Transform3D t);
}
