package de.torrino.ac.database;

import java.util.List;

import unnamed.BoundingBox;
import unnamed.DrawableShape;
import unnamed.Point2;
import unnamed.Settings;
import unnamed.NumericTolerance;
import unnamed.Transform3D;

/**
 * A line or area element made of {@link ProtolineSegment segments}.
 *
 * @see ProtolineSegment
 */
public interface Protoline {
  /**
   * The segment count comes from a setting and defaults to 36. It is read once, when the interface
   * is first initialized.
   */
  int CIRCLE_SEGMENTS = Settings.getInt("protoline.circle.segments", 36);
  /**
   * A shared template built from CIRCLE_SEGMENTS. Changing the setting at runtime does not rebuild
   * it.
   */
  NumericTolerance CIRCLE_TEMPLATE = NumericTolerance.forArcSegments(CIRCLE_SEGMENTS);
  double DEFAULT_SCALE = Polyline2d.DEFAULT_LENGTH.sin();

  /**
   * pass lets the caller draw in several passes, for example separating outlines from fills.
   */
  void draw(ScaledLinetype vp, Transform3D t, int pass, boolean isPrinting);

  boolean isClosed();
  boolean isFilled();
  boolean isVisible();

  /**
   * Returns the points of this protoline.
   * @param t the transform to use
   * @return a list of points.
   */
  List<Point2> getPoints(Transform3D t);

  /**
   * Returns all segments of this protoline.
   * @return an array of segments
   */
  ProtolineSegment[] getSegments();
  DrawableShape<?>[] getShapes();
  int getSegmentCount();

  void addBounds(BoundingBox bbox, Transform3D t);

  void addExtents(BoundingBox extents, Transform3D t);
}
