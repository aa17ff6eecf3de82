package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Class representing an infinite plane that can be used for line clipping.
 * All lines/points/shapes "on one side" of the plane will be clipped away,
 * all others are not changed.
 */
public class ClippingPlane implements Clipping
{
   /** The plane. The normal vector has norm 1. */
   private final HomCoords3D plane;

   /**
    * Creates a new instance, given a point on the plane and the normal vector.
    * By abuse of notation, we may assume that the clipping plane clips
    * "everything on the direction side of the given point, informmally
    * speaking above the plane".
    *
    * @param pointOnPlane a point on the plane. <B>Must not be null!</B>
    * @param normalVector a normal vector of the plane. <B>Must not be null!</B>
    *
    * @throws IllegalArgumentException if the given normal vector has zero length.
    */
   public ClippingPlane(@NotNull IPoint3D pointOnPlane, @NotNull IVector3D normalVector) {
      // The zero check comes after normalizing, so it relies on a zero-length vector still being
      // zero once normalized.
      normalVector = normalVector.getNormalized();
      if (normalVector.isZero()) {
         throw new IllegalArgumentException("Null vector not allowed for normal!");
      }
      // With the unit normal n, the plane is stored as (n, -p·n). Example: point (0,0,5) with
      // normal (0,0,2) gives n = (0,0,1), distance 5 and plane (0,0,1,-5).
      double distance = new Vector3D(pointOnPlane).mult(normalVector);
      plane = new HomCoords3D(normalVector, -distance);
   }

   /**
    * Creates a new instance, given the distance from the origin and the normal vector.
    * The normal vector is normalized by this method. By abuse of notation, we may assume that
    * the clipping plane clips "everything on the direction side of the given point, informmally
    * speaking above the plane".
    *
    * @param distance the distance W from the origin
    * @param normalVector a normal vector of the plane
    *
    * @throws IllegalArgumentException if the given normal vector has zero length.
    */
   public ClippingPlane(double distance, @NotNull IVector3D normalVector) {
      normalVector = normalVector.getNormalized();
      if (normalVector.isZero()) {
         throw new IllegalArgumentException("Null vector not allowed for normal!");
      }
      // W is stored negated, so getDistance() returns exactly the distance passed here.
      plane = new HomCoords3D(normalVector, -distance);
   }

   /**
    * Gets the normal vector of the plane.
    *
    * @return the normal vector of the plane. This has a length of 1.
    */
   @NotNull
   public Vector3D getNormal() {
      return plane.toVector();
   }

   /**
    * Gets the distance of the point with minimal length on this plane from the origin (0,0,0).
    *
    * @return the distance the origin.
    */
   public double getDistance() {
      return -plane.getW();
   }

   /**
    * Gets a plane transformed by a given transformation. If the given transformation is not invertable,
    * an exception is thrown.
    *
    * @param transformation the given transformation. <B>Must not be null!</B>
    *
    * @return the transformed plane.
    *
    * @throws  IllegalArgumentException if the given transformation is not invertable.
    */
   @Override
   @NotNull
   public ClippingPlane getTransformed(@NotNull Transformation3D transformation) {
      // The identity returns this instance itself rather than a copy.
      if (transformation.isIdentity()) {
         return this;
      }
      Transformation3D inverse = transformation.getInverse();
      if (inverse == null) {
         throw new IllegalArgumentException("Transformation is not invertable!");
      }
      // The plane is transformed by the transposed inverse, so a transformed point keeps its side.
      HomCoords3D newPlane = inverse.getTransposed().mult(plane);
      Vector3D normal = newPlane.toVector();
      return new ClippingPlane(-newPlane.getW() / normal.length(), normal);
   }

   /**
    * Clips a line going from the starting point <CODE>sp</CODE> to the
    * endpoint <CODE>ep</CODE> on the clipping plane.
    *
    * @param sp the line's starting point. <B>Must not be <CODE>null</CODE>.</B>
    * @param ep the line's endpoint. <B>Must not be <CODE>null</CODE>.</B>
    * @param param object that will carry the parameters after clipping.
    *
    * @return <CODE>true</CODE> if at least a part of the line remains,
    *         <CODE>false</CODE> if all parts of the line has been clipped away.
    */
   boolean clip(@NotNull IPoint3D sp, @NotNull IPoint3D ep, @NotNull Param param)
   {
      return clip(new Vector3D(sp), new Vector3D(ep), param);
   }

   /**
    * Clips a line going from the starting point <CODE>sp</CODE> to the
    * endpoint <CODE>ep</CODE> on the clipping plane.
    *
    * @param sp the line's starting point. <B>Must not be <CODE>null</CODE>.</B>
    * @param ep the line's endpoint. <B>Must not be <CODE>null</CODE>.</B>
    * @param param object that will carry the parameters after clipping.
    *
    * @return <CODE>true</CODE> if at least a part of the line remains,
    *         <CODE>false</CODE> if all parts of the line has been clipped away.
    */
   boolean clip(@NotNull IVector3D sp, @NotNull IVector3D ep, @NotNull Param param)
   {
      Vector3D n = getNormal();
      double w = plane.getW();
      // d1 and d2 are the signed values n·x + w of both endpoints. A value of zero or below keeps
      // the point.
      double d1 = sp.mult(n)+w;
      double d2 = ep.mult(n)+w;
      // Param holds the kept part [tStart, tEnd] of the segment. This method only ever narrows it,
      // so several planes can be applied in turn to one Param.
      if( d1 <= 0 )
      {
         if( d2 <= 0 )
            return true;
         else
         {
            // d1 <= 0 < d2 here, so the divisor is never zero. t is the fraction at which the
            // value reaches zero. Example: d1 = -1, d2 = 3 gives t = 0.25.
            double t = d1/(d1-d2);

            // The kept part would end before it starts, so nothing remains.
            if( t <= param.tStart)
               return false;

            if( t < param.tEnd )
               param.tEnd = t;
            return true;
         }
      }
      else if( d2 < 0 )
      {
         // d1 > 0 > d2 here, so the divisor is never zero. The start is cut and the kept part
         // begins at t.
         double t = d1/(d1-d2);
         if( t >= param.tEnd )
            return false;

         if( t > param.tStart )
            param.tStart = t;

         return true;
      }
      else
         return false;
   }

   /**
    * Gets the clip type for a given bounding box, i.e. return <CODE>CLIPPED_AWAY</CODE>,
    * if all parts of the box will be clipped by this plane, return
    * <CODE>UNCLIPPED</CODE>,
    * if the whole box will remain after clipping, and return <CODE>CLIPPED</CODE> otherwise.
    * If the given box is invalid, <CODE>CLIPPED_AWAY</CODE> will be returned.
    *
    * @param box the box to be checked. Must not be <CODE>null</CODE>.
    *
    * @return one of <CODE>CLIPPED_AWAY</CODE>,
    *         <CODE>UNCLIPPED</CODE> and <CODE>CLIPPED</CODE>.
    */
   @NotNull
   public GeometryTool.ClipType getClipType(@NotNull Bounds3D box)
   {
      // Invalid boxes are treated as fully clipped.
      if( !box.isValid() )
         return GeometryTool.CLIPPED_AWAY;

      Vector3D center = new Vector3D(box.getCenter());
      // This is a sphere test around the box center with the box radius. It is conservative: a box
      // near the plane may report CLIPPED although it lies entirely on one side.
      double distanceCenter = center.mult(getNormal())+plane.getW();
      double radius = box.getRadius();
      if( distanceCenter <= -radius )
         return GeometryTool.UNCLIPPED;
      else if( distanceCenter > radius )
         return GeometryTool.CLIPPED_AWAY;
      else
         return GeometryTool.CLIPPED;
   }

   /**
    * A point exactly on the plane (value 0) counts as inside.
    */
   @Override
   public boolean isInside(@NotNull IPoint3D point)
   {
      double val = TrafoUtil.dotProduct(plane, TrafoUtil.as4D(point));
      return val <= 0;
   }

   @Override
   @NotNull
   public GeometryTool.ClipType getClipType(@NotNull Bounds3D box, @NotNull Transformation3D t)
   {
      if( !box.isValid() )
      {
         return GeometryTool.ClipType.ClippedAway;
      }
      // The transformed box is tested, not the exact transformed corners, so the result is at most
      // as precise as those bounds.
      Bounds3D newBox = TrafoUtil.createTransformedBounds(t, box);
      GeometryTool.ClipType ct = getClipType(newBox);
      return ct;
   }

   /** Gets the point at parameter t on the line segment between two points. */
   private static IPoint3D getParametricPoint(@NotNull IPoint3D s, @NotNull IPoint3D e, double t) {
      // For t of exactly 0 or 1, the given point object itself is returned, avoiding rounding.
      if( t==0 )
         return s;
      if( t==1 )
         return e;

      double dx = e.getX()-s.getX();
      double dy = e.getY()-s.getY();
      double dz = e.getZ()-s.getZ();
      return new ImmutablePoint3D(s.getX()+t*dx, s.getY()+t*dy, s.getZ()+t*dz);
   }

   @Override
   @Nullable
   public Collection<Line3D> clipLine(@NotNull IPoint3D sp, @NotNull IPoint3D ep)
   {
      Param p = new Param();

      if( clip(sp, ep, p) )
      {
         // The shared LINE_UNCLIPPED constant signals that the line was not changed; null means it
         // was fully clipped.
         if( p.isUnchanged() )
            return LINE_UNCLIPPED;

         double dx = ep.getX()-sp.getX();
         double dy = ep.getY()-sp.getY();
         double dz = ep.getZ()-sp.getZ();
         // An endpoint is only recomputed when its parameter actually moved, so unchanged ends
         // keep the caller's objects.
         IPoint3D np1 = p.tStart > 0
            ? new ImmutablePoint3D(
                  sp.getX()+dx*p.tStart,
                  sp.getY()+dy*p.tStart,
                  sp.getZ()+dz*p.tStart)
            : sp;

         IPoint3D np2 = p.tEnd < 1
            ? new ImmutablePoint3D(
                  sp.getX()+dx*p.tEnd,
                  sp.getY()+dy*p.tEnd,
                  sp.getZ()+dz*p.tEnd)
            : ep;

         return Types.asList(new Line3D(np1, np2));
      }
      else
         return null;
   }

   @Override
   @Nullable
   public Collection<Ray3D> clipRay(@NotNull IPoint3D origin, @NotNull IVector3D direction, boolean reverse)
   {
      Vector3D n = getNormal();
      double w = plane.getW();
      IVector3D o = direction;
      // Writing the line as p + s·o, this expands to p·(o·n) − o·(p·n + w). Dividing by d = o·n
      // below gives the point on the line where n·x + w = 0.
      IVector3D N = direction.cross(new Vector3D(origin)).cross(n).minus(o.mult(w));
      double d = o.mult(n);
      // The direction is parallel to the plane, so the whole ray is on one side; the origin
      // decides which.
      if( d==0 )
      {
         if( isInside(origin) )
            return RAY_UNCLIPPED;
         else
            return null;
      }
      IPoint3D helpPoint = new Point3D(N.getX()/d, N.getY()/d, N.getZ()/d);
      // The sign tells whether the crossing lies behind (negative) or ahead of (positive) the
      // origin along the direction. Zero means the crossing is the origin itself, and null is
      // returned.
      d = helpPoint.minus(origin).mult(direction);
      if( d==0 )
         return null;
      if( d<0 )
      {
         if( reverse )
            return Collections.singleton(new Ray3D(helpPoint, direction, false));
         else
            return isInside(origin) ? RAY_UNCLIPPED : null;
      }
      else
      {
         if( reverse )
            return Collections.singleton(new Ray3D(helpPoint, direction.mult(-1), false));
         else if( isInside(origin) )
            return Collections.singleton(new Ray3D(origin, helpPoint));
         else
            return Collections.singleton(new Ray3D(helpPoint, direction, false));
      }
   }

   @Override
   @Nullable
   public Collection<Polyline3D<?>> clipPolyline(@NotNull Polyline3D<?> pl)
   {
      if( pl.isEmpty() )
         return null;

      int size = pl.size();
      // A closed polyline whose last point repeats the first already contains its closing edge, so
      // it is handled as open. Closed handling also needs at least 3 points.
      boolean closed = pl.isClosed() && size >= 3 && !TrafoUtil.equals(pl.get(0), pl.get(size-1));
      // Starting prev at the last vertex makes the first iteration process the closing edge
      // last→first.
      IPoint3D prev = closed ? pl.get(size-1) : null;
      // Despite its name, this holds the inside state of prev, the previous point, and is updated
      // at the bottom of the loop.
      boolean firstPointInside = false;
      if( prev != null )
         firstPointInside = isInside(prev);
      boolean inside = false;
      LinkedList<ListPolyline3D> result = null;

      Param p = null;

      // If the polyline is closed, we need a line out of vertexN and vertex0:
      int cnt = 0;
      IPoint3D first = null;
      for (IPoint3D cur : pl) {
         inside = isInside(cur);
         if( first == null ) {
            first = cur;
            boolean nullInside = inside;
         }

         if( prev != null ) {
               // The inside state changes along prev→cur, so this edge crosses the plane.
               if( inside ^ firstPointInside ) {
                  if( result == null) {
                     result = new LinkedList<ListPolyline3D>();
                     p = new Param();
                     // At the first crossing, if the points seen so far were inside, they are
                     // copied into the first piece, since nothing was collected before result
                     // existed.
                     if( firstPointInside ) {
                        ListPolyline3D actPL = new ListPolyline3D();
                        result.add(actPL);

                        for (int j = 0; j < cnt; j++) {
                           actPL.add(pl.get(j));
                        }
                     }
                  }

                  // Param must be reset per edge because clip only narrows it.
                  p.reset();
                  clip(prev, cur, p);
                  if( !firstPointInside )
                  {
                     // entering the inside starts a new polyline
                     result.add(new ListPolyline3D());
                     // Entering: tStart is where the edge comes inside, and it starts the new
                     // piece.
                     if( p.tStart < 1 )
                     {
                        result.getLast().add(getParametricPoint(prev, cur, p.tStart));
                     }
                  }
                  else
                  {
                     // Leaving: tEnd is where the edge exits, and it ends the current piece.
                     if( p.tEnd > 0 ) {
                        result.getLast().add(getParametricPoint(prev, cur, p.tEnd));
                     }
                  }
               }

               if( inside && result != null) {
                  result.getLast().add(cur);
               }
         }

         prev = cur;
         firstPointInside = inside;
         cnt++;
      }

      // Without any crossing, all points lie on one side, and the last point's state decides.
      if( result == null ) {
         return inside ? POLYLINE_UNCLIPPED : null;
      }
      else
         return result;
   }

   @Override
   @Nullable
   public FlatShape3D<?> clipShape(@NotNull FlatShape3D<?> fs3d)
   {
      FlatShape3D<?> result = null;

      Bounds3D bounds = fs3d.getApproximateBounds();
      // The cheap sphere test settles the fully kept and fully dropped cases; only the mixed case
      // does the exact area work below.
      GeometryTool.ClipType ct = getClipType(bounds);

      switch( ct )
      {
         case Unclipped:
            result = fs3d;
            break;
         case ClippedAway:
            result = null;
            break;
         default:
            // The plane is moved into the shape's own coordinates, where the flat shape lives.
            Transformation3D t = fs3d.getTransformation().getInverse();
            if( t == null )
               throw new InternalError("Uninvertable shape transformation!");

            // clip plane into coordinates of the shape:
            ClippingPlane sfcp = getTransformed(new Matrix4X3(t));

            // get 2D bounds of shape:
            Bounds3D shapeBounds = GeometryTool.getBounds3D(fs3d.getFlatShape());
            // With invalid shape bounds, the result stays null.
            if( shapeBounds.isValid() )
            {
               IPoint3D min = shapeBounds.getMinimalCorner();
               IPoint3D max = shapeBounds.getMaximalCorner();
               // The rectangle uses the minimal z for all four corners.
               double z = min.getZ();

               // create Polyline3D from these points:
               ListPolyline3D closedPolygon = new ListPolyline3D(4, true);
               closedPolygon.add(min);
               closedPolygon.add(new ImmutablePoint3D(max.getX(), min.getY(), z));
               closedPolygon.add(max);
               closedPolygon.add(new ImmutablePoint3D(min.getX(), max.getY(), z));

               // now clip polygon:
               Collection<Polyline3D<?>> pl3d = sfcp.clipPolyline(closedPolygon);
               if( pl3d != null )
               {
                  if( pl3d == POLYLINE_UNCLIPPED )
                  {
                     result = fs3d;
                  }
                  else
                  {
                     // Only the first clipped piece of the rectangle is used as the mask
                     // intersected with the original shape area.
                     PolygonShape a = GeometryTool.createPolygon(Types.get(pl3d, 0));

                     Area isect = new Area(a);
                     Area origA = new Area(fs3d.getFlatShape());
                     origA.intersect(isect);
                     result = new FlatShape3D<>(GeometryTool.toGeneralShape(origA), fs3d.getTransformation(), fs3d.isFilled());
                  }
               }
            }
      }

      return result;
   }

   /** Empty point array. */
   private static final Point3D[] NO_POINTS = new Point3D[0];

   /**
    * Clips a whole polygon with a set of planes and returns the result.
    *
    * @param clippingPlanes the collection of planes used for clipping. <B>Must not be null</B>.
    * @param points the array of points to be clipped. <B>Also must not be null</B>.
    * @param numPoints the number of points to use from the given points array.
    *
    * @return an array containing the clipped points, or <CODE>NO_POINTS</CODE>, if
    *         everything has to be clipped.
    */
   @NotNull
   public static IPoint3D[] clipPolygon(
         @NotNull Collection<ClippingPlane> clippingPlanes,
         @NotNull IPoint3D[] points,
         int numPoints)
   {
      // Zero points yield the shared empty array.
      if( numPoints == 0 )
         return NO_POINTS;

      Param param = new Param();
      List<IVector3D> pol = new ArrayList<IVector3D>(numPoints);
      for (int i = 0; i < numPoints; i++) {
         pol.add(new ImmutableVector3D(points[i]));
      }
      List<IVector3D> clipped = new LinkedList<IVector3D>();

      boolean somethingClipped = false;
      // Planes are applied one after another to the whole polygon. Each pass starts with the edge
      // from the last vertex back to the first, so the polygon stays closed.
      for (ClippingPlane cp : clippingPlanes) {
         IVector3D prevPt = pol.get(pol.size()-1);
         for (IVector3D pt : pol) {
            param.reset();
            if( cp.clip(prevPt, pt, param) )
            {
               // The edge's start was cut off, so its entry point replaces it.
               if( param.tStart > 0 )
               {
                  clipped.add(prevPt.plus(pt.minus(prevPt).mult(param.tStart)));
                  somethingClipped = true;
               }
               // Either the exit point or, if the end is kept, the end vertex itself is added. The
               // start vertex is added by the previous edge.
               if( param.tEnd < 1 )
               {
                  clipped.add(prevPt.plus(pt.minus(prevPt).mult(param.tEnd)));
                  somethingClipped = true;
               }
               else
               {
                  clipped.add(pt);
               }
            } else {
               somethingClipped = true;
            }
            prevPt = pt;
         }

         pol.clear();
         pol.addAll(clipped);
         // Once a plane drops everything, later planes are skipped.
         if( pol.isEmpty() )
            return NO_POINTS;
         clipped.clear();
      }

      IPoint3D[] result = new IPoint3D[pol.size()];
      // If no plane changed anything, the caller's original point objects are returned in a new
      // array.
      if( somethingClipped )
      {
         int i = 0;
         for( IVector3D pt: pol )
         {
            result[i++] = new Point3D(pt);
         }
      }
      else
         System.arraycopy(points, 0, result, 0, numPoints);

      return result;
   }

   @NotNull
   public static List<List<IPoint3D>> clipShapes(
         @NotNull Iterable<ClippingPlane> clippingPlanes,
         @NotNull PolygonShape[] shapes,
         @NotNull Transformation3D trafo)
   {
      List<List<IVector3D>> treatedShapes = new ArrayList<List<IVector3D>>(shapes.length);

      // 1. Create transformed lines
      //    ------------------------
      for (PolygonShape ps : shapes) {
         List<IVector3D> pol = new ArrayList<IVector3D>(ps.getNumberVertices());
         for (int i = 0; i < ps.getNumberVertices(); ++i) {
            Point2D pt2D = new Point2D(ps.getVertex(i));
            pol.add(new ImmutableVector3D(trafo.mult(pt2D)));
         }
         treatedShapes.add(pol);
      }

      // 2. Clip each line with all planes.
      Param param = new Param();
      List<ClipResult> clipResults = new LinkedList<ClipResult>();
      for (ClippingPlane clippingPlane : clippingPlanes) {
         clipResults.clear();
         for (Iterator<List<IVector3D>> iterator = treatedShapes.iterator(); iterator.hasNext();) {
            List<IVector3D> pol = iterator.next();
            boolean somethingClipped = false;
            int oldSize = clipResults.size();
            if( !pol.isEmpty() )
            {
               // i is the index of prevPt, starting at the last vertex and wrapping, so a crossing
               // on the edge i→i+1 at t gets the parameter i+t. Example: t = 0.25 on the edge from
               // vertex 3 gives 3.25.
               int i = pol.size()-1;
               IVector3D prevPt = pol.get(i);
               for (IVector3D pt : pol) {
                  param.reset();
                  if( clippingPlane.clip(prevPt, pt, param) )
                  {
                     // Start cut means the edge enters (forward = true), and end cut means it
                     // leaves. A single plane is crossed at most once per edge, hence else-if.
                     if( param.tStart > 0 ) {
                        clipResults.add(new ClipResult(pol, i+param.tStart, true,
                              prevPt.plus(pt.minus(prevPt).mult(param.tStart))));
                     } else if( param.tEnd < 1 ) {
                        clipResults.add(new ClipResult(pol, i+param.tEnd, false,
                              prevPt.plus(pt.minus(prevPt).mult(param.tEnd))));
                     }
                  }
                  else
                  {
                     somethingClipped = true;
                  }
                  prevPt = pt;
                  i = (i+1) % pol.size();
               }
            }
            // A polygon with dropped edges but no crossing lies entirely outside and is removed.
            // One with no crossing and nothing dropped stays unchanged.
            if (somethingClipped && clipResults.size() == oldSize) {
               iterator.remove();
            }
         }
         if( !clipResults.isEmpty() )
            treatedShapes = createCombination(treatedShapes, clipResults);
      }

      List<List<IPoint3D>> result = new ArrayList<List<IPoint3D>>(treatedShapes.size());
      for( List<IVector3D> vl: treatedShapes)
      {
         List<IPoint3D> newLine = new ArrayList<IPoint3D>(vl.size());
         result.add(newLine);
         for( IVector3D v3D: vl)
         {
            newLine.add(new ImmutablePoint3D(v3D));
         }
      }

      return result;
   }

   @NotNull
   protected static List<List<IVector3D>> createCombination(
         @NotNull List<List<IVector3D>> treatedShapes,
         @NotNull List<ClipResult> clipResults)
   {
      if( clipResults.isEmpty() )
         return treatedShapes;

      List<ClipResult> clpRstSorted = new ArrayList<ClipResult>(clipResults);
      List<List<IVector3D>> result = new LinkedList<List<IVector3D>>();

      // The crossings lie on the line where the plane meets the plane of the transformed shapes.
      // Sorting by x, then y, then z orders them along that line, so consecutive pairs bound the
      // inside stretches of the cut.
      Collections.sort(clpRstSorted);
      List<IVector3D> act = new LinkedList<IVector3D>();
      ClipResult act1 = clpRstSorted.remove(0);
      while( !clpRstSorted.isEmpty() ) {
         // A polygon taking part in a combination is replaced by the combined outlines. Untouched
         // polygons are appended at the end.
         treatedShapes.remove(act1.line);
         act.add(act1.point);

         double min = Double.MAX_VALUE;
         int minIndex = -1;
         ClipResult act2 = null;
         int cnt = 0;

         // find the next intersection:
         for (ClipResult cr : clpRstSorted) {
            if( cr.line == act1.line) {
               if( cr.forward ^ act1.forward ) {
                  // The distance runs along the ring in the walking direction, wrapping by the
                  // vertex count. It selects the nearest crossing of opposite direction on the
                  // same polygon.
                  double dist = act1.forward ? cr.param-act1.param : act1.param-cr.param;
                  if( dist < 0 )
                     dist += cr.line.size();
                  if( dist < min ) {
                     min = dist;
                     minIndex = cnt;
                     act2 = cr;
                  }
               }
            }
            cnt++;
         }

         if( act2 == null )
            throw new InternalError("Algorithm failure!");

         int lineSize = act1.line.size();
         // Forward walk: from act1.param = 3.25 to act2.param = 6.5 on 8 vertices, this adds
         // vertices 4, 5, 6 and then act2's point.
         if( act1.forward ) {
            // add all points from iStart up to but not including iEnd:
            int iStart = (int)Math.ceil(act1.param)%act1.line.size();
            int iEnd   = (int)Math.floor(act2.param);

            while( iStart != iEnd ) {
               act.add(act1.line.get(iStart));
               iStart = (iStart+1)%lineSize;
            }
            act.add(act1.line.get(iEnd));
            act.add(act2.point);
         } else {
            // the same, but in reverse order:
            int iStart = (int)Math.floor(act1.param);
            int iEnd   = (int)Math.ceil(act2.param)%act1.line.size();
            // Inserting at the fixed position before act1's point puts the vertices, walked
            // downwards, into ascending ring order, with act2's point ending up first.
            int pos    = act.size()-1;

            while( iStart != iEnd ) {
               act.add(pos, act1.line.get(iStart));
               iStart = (iStart-1+lineSize)%lineSize;
            }
            // add last point from iEnd:
            act.add(pos, act1.line.get(iEnd));
            act.add(pos, act2.point);
         }

         // Indices are shifted by one since act1 was removed. Even minIndex pairs act2 with
         // minIndex-1, odd with minIndex+1. Index 0 pairs it with the already removed start, which
         // closes the outline.
         if( (minIndex & 1) == 0) {
            if( minIndex == 0) {
               // the current combination is finished
               result.add(act);
               act = new LinkedList<IVector3D>();
               clpRstSorted.remove(0);

               act1 = clpRstSorted.isEmpty() ? null : clpRstSorted.remove(0);
            } else {
               // remove two elements from sorted list:
               clpRstSorted.remove(minIndex);
               act1 = clpRstSorted.remove(minIndex-1);
            }
         } else {
            act1 = clpRstSorted.remove(minIndex+1);
            clpRstSorted.remove(minIndex);
         }
      }

      result.addAll(treatedShapes);

      return result;
   }

   /**
    * One crossing of a polygon edge with a plane: the fractional vertex parameter, whether the
    * edge enters the inside, and the crossing point.
    */
   protected static class ClipResult implements Comparable<ClipResult> {
      final List<IVector3D> line;
      final double          param;
      final boolean         forward;
      final IVector3D       point;

      protected ClipResult(List<IVector3D> line, double param, boolean forward, IVector3D point){
         this.line = line;
         this.param = param;
         this.forward = forward;
         this.point = point;
      }

      /**
       * The order is lexicographic by coordinates and ignores line, param and forward.
       */
      @Override
      public int compareTo(@NotNull ClipResult o) {
         // compare points via x, y or z values:
         int result = Double.compare(point.getX(), o.point.getX());
         if( result == 0 ) {
            result = Double.compare(point.getY(), o.point.getY());
            if( result == 0)
               result = Double.compare(point.getZ(), o.point.getZ());
         }

         return result;
      }
   }

   /**
    * Kept parameter interval of a segment, from 0 to 1 for the full segment.
    */
   static class Param {
      double tStart = 0;
      double tEnd = 1;

      void reset() {
         tStart = 0;
         tEnd = 1;
      }

      boolean isUnchanged() {
         return tStart == 0 && tEnd == 1;
      }
   }
}
