package de.torrino.geom.curve;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.generics.Pair;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.TransformingPathIterator;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.nurbs.NonRationalBezierSegment2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

/**
 * A generic 2D curve segment interface
 */
public interface Segment extends Shape {
   /**
    * Segment types
    */
   enum Type implements BitFlag {
      /**
       * A linear segment
       */
      Linear(1,1),
      /**
       * A quadratic segment
       */
      Quadratic(2,2),
      /**
       * A cubic segment
       */
      Cubic(3,3);

      /**
       * Type forwards all BitFlag calls to this flag, so a Type can be stored in any BitMask,
       * including the EnumBitMask constants declared below.
       */
      @NotNull
      private final BitFlag flag;

      /**
       * The number of points per segment of this type
       */
      public final int pitSegment;

      /**
       * The highest order of any curve of this segment type
       */
      public final int highestOrder;

      /**
       * pitSegment is the point count a segment of this type adds. With the largest count of 3 and
       * two coordinates per point, fillCoords(float[]) never needs more than 6 values.
       */
      Type(int pitSegment, int highestOrder) {
         // The bit index is highestOrder - 1: Linear uses bit 0, Quadratic bit 1 and Cubic bit 2.
         // Changing highestOrder moves the bit and changes the meaning of masks that are already
         // stored.
         this.flag = SimpleBitFlag.get(highestOrder - 1);
         this.pitSegment = pitSegment;
         this.highestOrder = highestOrder;
      }

      @Override
      public boolean isSetIn(@NotNull BitMask mask) {
         return flag.isSetIn(mask);
      }

      @Override
      @NotNull
      public BitMask setIn(@NotNull BitMask mask) {
         return flag.setIn(mask);
      }

      @Override
      @NotNull
      public BitMask clearIn(@NotNull BitMask mask) {
         return flag.clearIn(mask);
      }

      /** An empty set */
      @NotNull
      public static final EnumBitMask<Type> NONE = EnumBitMask.NONE16.cast(Type.class);
      /** A set with only the linear type */
      @NotNull
      public static final EnumBitMask<Type> LINEAR = NONE.set(Type.Linear);
      /** A set with the non-linear types */
      @NotNull
      public static final EnumBitMask<Type> NON_LINEAR = NONE.setAll(Type.Quadratic, Type.Cubic);
      /** A set with all types */
      @NotNull
      public static final EnumBitMask<Type> ALL = EnumBitMask.combine(values());
   }
   // =============================== end of class Type ================================

   /**
    * Returns the segment type.
    *
    * @return the segment type of this segment
    */
   /**
    * Returns the point at the given parameter on the line from {@code a} to {@code b}.
    *
    * @param a point at parameter 0
    * @param b point at parameter 1
    * @param t the parameter
    * @return the point {@code a + t * (b - a)}
    */
   static @NotNull IPoint2D getParametricLinePoint(@NotNull IPoint2D a, @NotNull IPoint2D b, double t) {
      return new ImmutablePoint2D(a.getX() + t * (b.getX() - a.getX()), a.getY() + t * (b.getY() - a.getY()));
   }

   @NotNull Type getType();
   // =============================== end of method getType ============================

   /**
    * Accepts a visitor to traverse this segment.
    *
    * @param visitor the visitor to be allowed to traverse this segment
    */
   void accept(@NotNull SegmentVisitor visitor);
   // =============================== end of method accept =============================

   /**
    * Returns the 2D start point of this segment.
    *
    * @return the start point of this segment
    */
   @NotNull IPoint2D getStartPoint();
   // =============================== end of method getStartPoint ======================

   /**
    * Returns the 2D end point of this segment.
    *
    * @return the end point of this segment
    */
   @NotNull IPoint2D getEndPoint();
   // =============================== end of method getEndPoint ========================

   /**
    * Returns a point on this segment.
    *
    * @param t the parameter of the point in the range [0,1] with 0 meaning the start point and 1 the end point.
    * @return the point on this segment. Never {@code null}.
    */
   @NotNull IPoint2D getPoint(double t);
   // =============================== end of method getPoint ===========================

   /**
    * Returns an indexable data structure with the control points of this segment.
    *
    * @return the control points of this segment
    */
   @NotNull Indexable<IPoint2D> getControlPoints();
   // =============================== end of method getControlPoints ===================

   /**
    * Returns a collection of intersection parameters of this segment with the
    * given other segment. The returned collection may be empty.
    *
    * @param otherSegment the other segment to intersect with. Must not be {@code null}.
    * @return a collection of {@code DoublePair} that store intersection parameter pairs.
    */
   @NotNull Collection<DoublePair> getIntersectionParameters(@NotNull Segment otherSegment);
   // =============================== end of method getIntersectionParameters ==========

   /**
    * Returns a collection of intersection parameters of this segment with the
    * given other infinite line. The returned collection may be empty.
    *
    * @param x1 x coordinate of the first point of the line
    * @param y1 y coordinate of the first point of the line
    * @param x2 x coordinate of the second point of the line
    * @param y2 y coordinate of the second point of the line
    * @return a collection of {@code DoublePair} that store intersection parameter pairs.
    */
   @NotNull Collection<DoublePair> getIntersectionParametersWithInfiniteLine(
         double x1,
         double y1,
         double x2,
         double y2
   );
   // =============================== end of method getIntersectionParametersWithInfiniteLine ==========

   /**
    * Returns a collection of intersection parameters of this segment with the
    * given other infinite line. The returned collection may be empty.
    *
    * @param point1 the first point of the line
    * @param point2 the second point of the line
    * @return a collection of {@code DoublePair} that store intersection parameter pairs.
    */
   default @NotNull Collection<DoublePair> getIntersectionParametersWithInfiniteLine(
         @NotNull IPoint2D point1, @NotNull IPoint2D point2
   ) {
      // The line is given by two points on it, not by a point and a direction. Both points must
      // differ, or no line is defined.
      return getIntersectionParametersWithInfiniteLine(point1.getX(), point1.getY(), point2.getX(), point2.getY());
   }
   // =============================== end of method getIntersectionParametersWithInfiniteLine ==========

   /**
    * Adds the exact bounds of this segment to the given {@link BoundingBox2D}.
    *
    * @param boundingBox the bounding box to add to
    * @see #getExactBounds()
    */
   void addExactBounds(@NotNull BoundingBox2D boundingBox);
   // =============================== end of method addExactBounds =====================

   /**
    * Returns the exact bounds of this segment.
    *
    * @return the exact bounds of this segment. Never {@code null}.
    * @see #addExactBounds(BoundingBox2D)
    * @see #getControlPolygonBounds()
    */
   @NotNull Bounds2D getExactBounds();
   // =============================== end of method getExactBounds =====================

   /**
    * Checks if this segment is in sane shape.
    *
    * @return {@code true} if this segment is in sane shape, {@code false} otherwise.
    */
   boolean isSane();
   // =============================== end of method isSane =============================

   /**
    * Returns the bounds of the control polygon of this segment, mostly as a quick approximation.
    *
    * @return the bounds of the control polygon of this segment. Never {@code null}.
    * @see #addControlPolygonBounds(VariableBounds2D)
    * @see #getExactBounds() 
    */
   default @NotNull Bounds2D getControlPolygonBounds() {
      // The identity transformation keeps the result in this segment's own coordinates. This is
      // the cheaper estimate; getExactBounds() gives the tight box.
      return GeometryTool.getApproximateBounds(Transformation2D.IDENTITY, this);
   }
   // =============================== end of method getControlPolygonBounds =============

   /**
    * Adds the bounds of the control polygon of this segment, mostly as a quick approximation.
    *
    * @param bounds the {@link VariableBounds2D} to extend bounds.
    * @see #getControlPolygonBounds() 
    * @see #addExactBounds(BoundingBox2D)
    */
   default void addControlPolygonBounds(@NotNull VariableBounds2D bounds) {
      // This only extends the given bounds and never resets them, so several segments can be
      // collected into one box.
      GeometryTool.addApproximateBounds(bounds, Transformation2D.IDENTITY, this);
   }
   // =============================== end of method addControlPolygonBounds =============

   /**
    * Adds the exact bounds of this segment to the given {@link BoundingBox2D}.
    * The segment is transformed by the given transformation before computing bounds.
    *
    * @param boundingBox the bounding box to add to
    * @param transformation the transformation to apply to this segment.
    * @see #getExactBounds(Transformation2D)
    */
   void addExactBounds(@NotNull BoundingBox2D boundingBox, @NotNull Transformation2D transformation);
   // =============================== end of method addExactBounds =====================

   /**
    * Returns the exact bounds of this segment, transformed by the given transformation.
    *
    * @param transformation the transformation to apply to this segment.
    * @return the exact bounds of this segment. Never {@code null}.
    * @see #addExactBounds(BoundingBox2D, Transformation2D)
    * @see #getExactBounds()
    */
   default @NotNull Bounds2D getExactBounds(@NotNull Transformation2D transformation) {
      // A fresh box ensures the result holds only this segment. The box is returned as is, without
      // a copy.
      final BoundingBox2D boundingBox = new BoundingBox2D();
      addExactBounds(boundingBox, transformation);
      return boundingBox;
   }
   // =============================== end of method getExactBounds =====================

   /**
    * Adds the exact bounds of this segment to the given {@link BoundingBox3D}.
    * The segment is transformed by the given transformation before computing bounds.
    *
    * @param boundingBox the bounding box to add to
    * @param transformation the transformation to apply to this segment.
    * @see #getExactBounds(Transformation3D)
    */
   void addExactBounds(@NotNull BoundingBox3D boundingBox, @NotNull Transformation3D transformation);
   // =============================== end of method addExactBounds =====================

   /**
    * Returns the exact bounds of this segment, transformed by the given transformation.
    *
    * @param transformation the transformation to apply to this segment.
    * @return the exact bounds of this segment. Never {@code null}.
    * @see #addExactBounds(BoundingBox3D, Transformation3D)
    * @see #getExactBounds()
    */
   default @NotNull Bounds3D getExactBounds(@NotNull Transformation3D transformation) {
      // A fresh box ensures the result holds only this segment. The box is returned as is, without
      // a copy.
      final BoundingBox3D boundingBox = new BoundingBox3D();
      addExactBounds(boundingBox, transformation);
      return boundingBox;
   }
   // =============================== end of method getExactBounds =====================

   /**
    * Fills the given coords array with coordinates for this segment.
    *
    * @param coords the array to fill. Must be filled from index 0 up.
    * @return the number of coordinates effectively stored
    * @see #fillCoords(float[])
    */
   int fillCoords(@NotNull double[] coords);
   // =============================== end of method fillCoords =========================

   /**
    * Fills the given coords array with coordinates for this segment.
    *
    * @param coords the array to fill. Must be filled from index 0 up.
    * @return the number of coordinates effectively stored
    * @see #fillCoords(double[]) 
    */
   default int fillCoords(@NotNull float[] coords) {
      // Six doubles are enough for the largest type, three 2D points. This relies on
      // fillCoords(double[]) never storing more than six values. The caller's array must hold at
      // least count entries, and entries at index count and above are left untouched.
      double[] buffer = new double[6];
      int count = fillCoords(buffer);
      for (int i = count - 1; i >= 0; --i) coords[i] = (float) buffer[i];
      return count;
   }
   // =============================== end of method fillCoords =========================

   /**
    * Returns a {@code PathIterator} which traverses the outline of this segment.
    *
    * @return the {@code PathIterator} for this shape object. Never {@code null}.
    */
   @NotNull PathIterator getPathIterator();
   // =============================== end of method getPathIterator ====================

   /**
    * Returns a copy of this segment with a different starting point.
    *
    * @param newStartPoint the new starting point
    * @return the copy of this segment with the new starting point
    */
   @NotNull Segment withStart(@NotNull IPoint2D newStartPoint);
   // =============================== end of method withStart ==========================

   /**
    * Returns a transformed segment.
    *
    * @param transformation the transformation to apply
    * @return the transformed segment
    */
   @NotNull Segment transformed(@NotNull Transformation2D transformation);
   // =============================== end of method transformed ========================

   /**
    * Splits this segment at the given parameter.
    *
    * @param t the parameter in the range [0,1] of the point where to split this segment.
    * @return a pair of segments, the first one from the start point of this segment to {@code t},
    *         the second one from {@code t} to the end point of the segment.
    */
   @NotNull Pair<? extends Segment> split(double t);
   // =============================== end of method split ==============================

   /**
    * Simplifies this segment.
    *
    * @return a simplified version of this segment or {@code null}
    */
   @Nullable Segment simplify();
   // =============================== end of method simplify ===========================

   /**
    * Converts this {@link Segment} to a non-rational {@link NonRationalBezierSegment2D}.
    *
    * @return this segment converted into a non-rational {@link NonRationalBezierSegment2D}.
    */
   default @NotNull NonRationalBezierSegment2D toBezier() {
      // The degree of the result follows the number of control points, so each segment type maps
      // to its matching Bezier order.
      return new NonRationalBezierSegment2D(getControlPoints());
   }
   // =============================== end of method toBezier ===========================

   @Override
   default Rectangle getBounds() {
      // Rectangle2D.getBounds() rounds outward to integers, so the result always encloses the
      // double bounds.
      return getBounds2D().getBounds();
   }

   @Override
   default Rectangle2D getBounds2D() {
      // The exact bounds are used instead of the control polygon bounds, so the box fits the curve
      // tightly.
      return getExactBounds().toRectangle();
   }

   /**
    * The containment tests rely on AWT's Path2D helpers and the iterator's winding rule. An open
    * path is treated as closed back to its start, so a single straight segment encloses no area.
    */
   @Override
   default boolean contains(double x, double y) {
      return Path2D.contains(getPathIterator(), x, y);
   }

   @Override
   default boolean contains(Point2D point) {
      return Path2D.contains(getPathIterator(), point);
   }

   /**
    * The intersection tests also work on the implicitly closed outline, not on the curve as a
    * stroke.
    */
   @Override
   default boolean intersects(double x, double y, double w, double h) {
      return Path2D.intersects(getPathIterator(), x, y, w, h);
   }

   @Override
   default boolean intersects(Rectangle2D rect) {
      return Path2D.intersects(getPathIterator(), rect);
   }

   @Override
   default boolean contains(double x, double y, double w, double h) {
      return Path2D.contains(getPathIterator(), x, y, w, h);
   }

   @Override
   default boolean contains(Rectangle2D rect) {
      return Path2D.contains(getPathIterator(), rect);
   }

   /**
    * A null transform is allowed by the Shape contract and means identity, so no wrapper is
    * created in that case.
    */
   @Override
   default PathIterator getPathIterator(AffineTransform transform) {
      return transform == null ? getPathIterator() : new TransformingPathIterator(getPathIterator(), transform);
   }

   @Override
   default PathIterator getPathIterator(AffineTransform transform, double flatness) {
      // The transform is applied before flattening, so flatness is measured in transformed
      // coordinates. FlatteningPathIterator rejects a negative flatness.
      return new FlatteningPathIterator(getPathIterator(transform), flatness);
   }
   // =============================== end of settled AWT interface =====================
}
// =============================== end of interface Segment ============================
