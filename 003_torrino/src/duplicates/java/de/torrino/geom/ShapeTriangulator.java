package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.math.XSignum;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

public class ShapeTriangulator
{
   @SuppressWarnings("PointlessBitwiseExpression")
   private static final long KEY_MASK = (1l << 32) - 1l;

   /**
    * Tesselates the given {@link Shape} in Triangles in 2D and returns
    * them as a List of individual Triangulations (since the shape may be
    * composed of several unconnected Shapes themselves).
    *
    * @param shape The shape to break into sub parts
    * @param accuracy The required accuracy for the resulting
    * appoximation, limiting deviation from the original and default
    * number of sub-subdivision for the flattening of curved paths
    * @return The resulting Triangulations, or <b>null</b> if the bounds of
    * the {@link Shape} are invalid or have zero width or height
    */
   public static @Nullable List<Triangulation> triangulate(@NotNull Shape shape, @NotNull Accuracy accuracy)
   {
      Bounds2D bounds = GeometryTool.getBounds2D(shape);
      if (!bounds.isValid() || bounds.getWidth() == 0.0 || bounds.getHeight() == 0.0)
      {
         return null;
      }
      // Scale to a range of 128 units to be independent of actual size,
      // scaling also simplifies epsilon handling when trying to match
      // points ...
      double scale = Math.min(128.0 / bounds.getWidth(), 128.0 / bounds.getHeight());
      // Moves the bounds center to the origin first and then scales, so all points lie within
      // about -64 to 64 on the longer axis.
      Transformation2D toUnit = TrafoUtil.createScaling2D(scale).mult(TrafoUtil.createInverseTranslation2D(bounds.getCenter()));
      // Exact inverse of toUnit; it is applied to the shared point list once triangulation is
      // complete.
      Transformation2D fromUnit = TrafoUtil.createTranslation2D(bounds.getCenter()).mult(TrafoUtil.createScaling2D(1.0 / scale));
      Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> poly = toPolygonBoundariesAndHoles(GeometryTool.createGeneralShape(shape, toUnit), accuracy);
      List<Triangulation> result = new ArrayList<>(poly.size());
      for (OrderedPair<PolygonShape, Collection<PolygonShape>> polyWithHoles : poly)
      {
         //noinspection ConstantConditions
         Triangulation triangulation = triangulatePolygons(polyWithHoles.first, polyWithHoles.second);
         // The triangulation works in unit space because point matching in the HashMap and the
         // crossing epsilon of 1e-8 depend on that fixed scale.
         triangulation.transform(fromUnit);
         result.add(triangulation);
      }
      return result;
   }

   /**
    * Converts the given shape to a set of simple polygon outlines, each
    * paired with the holes lying inside of it.<br>
    * Segments without area are ignored, open segments are closed.
    *
    * @param shape Shape to convert
    * @param accuracy The required accuracy for the resulting
    * appoximation of curved segments
    * @return Collection of pairs of an outline and its holes
    * @see GeometryTool#createPolylineShapes(Shape, Accuracy)
    */
   public static @NotNull Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> toPolygonBoundariesAndHoles(@NotNull Shape shape, @NotNull Accuracy accuracy)
   {
      List<PolylineShape> segments = GeometryTool.createPolylineShapes(shape, accuracy);
      GeneralShape closedSegments = GeometryTool.createGeneralShape();
      for (PolylineShape segment : segments)
      {
         // Segments with zero area cannot contribute triangles and would give degenerate corners.
         if (segment.getArea() == 0.0) continue;
         closedSegments.append(segment, false);
         // Open segments are closed so that Area can interpret them as filled regions.
         if (!segment.isClosed()) closedSegments.closePath();
      }
      return toBoundariesAndHoles(closedSegments);
   }

   /**
    * Tests if the line starting at <code>cornerMin</code> and ending at
    * <code>cornerMax</code> is crossing at least one of the <code>candidates</code>.
    *
    * @param cornerMin The start point of the line to test
    * @param cornerMax The end point of the line to test
    * @param candidates List of edges to check if they cross the line
    * @return <b>true</b> if at least one the <code>candidates</code> edges is
    * crossing the line
    */
   public static boolean isCrossingAny(@NotNull IPoint2D cornerMin, @NotNull IPoint2D cornerMax, @NotNull Iterable<PolygonEdge> candidates)
   {
      IVector2D dir = cornerMax.minus(cornerMin);
      for (PolygonEdge edge : candidates)
      {
         if (edge.isCrossing(cornerMin, dir))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Maps each distinct point to its index in pointsCollection, so a point shared by the outline
    * and a hole gets a single index.
    */
   @NotNull
   private final Map<IPoint2D, Integer> pointToIndex = new HashMap<>();
   @NotNull
   private final List<IPoint2D> pointsCollection = new ArrayList<>();

   @NotNull
   private final List<PolygonCorner> corners = new ArrayList<>();
   @NotNull
   private final Triangulation triangulation = new Triangulation(pointsCollection);

   /**
    * Holds the active {@link ShapeTriangulator.PolygonEdge}s, kept sorted
    * by {@link PolygonEdge#compareTo(PolygonEdge)}.
    */
   @NotNull
   private final List<PolygonEdge> activeEdges = new LinkedList<>();

   /**
    * Holds the {@link ShapeTriangulator.PolygonEdge}s leaving already
    * handled corners, which are checked for crossings when forming triangles.
    */
   @NotNull
   private final List<PolygonEdge> pendingEdges = new LinkedList<>();

   /**
    * Index into the sorted corners of the next corner to be handled by triangulateSomeSteps.
    */
   private int nextStep = 0;

   /**
    * Main constructor, creates all {@link ShapeTriangulator.PolygonCorner}
    * objects.
    *
    * @param polygon Polygon defining the outer-most outline of the shape
    * @param holes Polygons denoting holes of the shape
    */
   private ShapeTriangulator(@NotNull PolygonShape polygon, @NotNull Collection<PolygonShape> holes)
   {
      includePolygon(polygon);
      for (PolygonShape hole : holes)
      {
         includePolygon(hole);
      }
   }

   /**
    * Triangulates the polygon defined by the {@link PolygonCorner} set
    * from {@link #includePolygon(PolygonShape)}.
    */
   private void triangulate()
   {
      // Three corners can only form a single triangle, in the order they were added, which is the
      // polygon orientation.
      if (corners.size() == 3)
      {
         // Only one triangle needed, no need to go through the whole mess ...
         triangulation.addTriangle(0, 1, 2);
      }
      else if (corners.size() == 4)
      {
         // Quads are handled directly: start at the corner with the
         // smallest cross product (the possible concave corner) ...
         corners.sort(Comparator.comparingDouble(o -> o.cross));
         // ... and split along the diagonal to the opposite corner
         PolygonCorner realConcaveCorner = corners.get(0);
         PolygonCorner realOtherCorner = realConcaveCorner.edgeAfter.endCorner.edgeAfter.endCorner;
         triangulation.addTriangle(realConcaveCorner.index, realConcaveCorner.edgeAfter.endCorner.index, realOtherCorner.index);
         triangulation.addTriangle(realOtherCorner.index, realOtherCorner.edgeAfter.endCorner.index, realConcaveCorner.index);
      }
      else
      {
         // Corners are handled as a sweep by increasing y, then x, the ordering from
         // PolygonCorner.compareTo.
         corners.sort(PolygonCorner::compareTo);
         for (PolygonCorner corner : corners)
         {
            addCorner(corner);
         }
      }
   }

   public int getNumSteps()
   {
      return corners.size();
   }

   /**
    * Runs the sweep for at most numSteps corners, for stepwise inspection. Each call continues
    * with the first corner not yet handled. Returns true once everything is done.
    */
   public boolean triangulateSomeSteps(int numSteps)
   {
      // All special cases of triangles and quads are treated in triangulate() ...
      if (corners.size() <= 4)
      {
         triangulate();
         return true;
      }
      // For all other cases, we can process individual steps
      if (numSteps <= 0)
      {
         return false;
      }
      if (nextStep == 0)
      {
         corners.sort(PolygonCorner::compareTo);
      }
      int count = 0;
      while (nextStep < corners.size())
      {
         addCorner(corners.get(nextStep++));
         count++;
         if (count >= numSteps && nextStep < corners.size())
         {
            return false;
         }
      }
      return true;
   }

   public @NotNull List<PolygonCorner> getCorners()
   {
      return corners;
   }

   public @NotNull Triangulation getTriangulation()
   {
      return triangulation;
   }

   public @NotNull List<PolygonEdge> getActiveEdges()
   {
      return activeEdges;
   }

   public @NotNull List<PolygonEdge> getPendingEdges()
   {
      return pendingEdges;
   }

   private void addCorner(@NotNull PolygonCorner corner)
   {
      // A corner with edges from already swept corners closes or extends the active front; a
      // corner without them is a new local minimum that has to be joined to an active edge.
      List<PolygonEdge> edgesBefore = corner.getEdgesBefore();
      if (!edgesBefore.isEmpty())
      {
         // These edges are about to be handled, so they must no longer block triangles in the
         // crossing tests.
         pendingEdges.removeAll(edgesBefore);
         for (PolygonEdge edgeBefore : edgesBefore)
         {
            addEdge(edgeBefore);
         }
      }
      else
      {
         for (ListIterator<PolygonEdge> it = activeEdges.listIterator(); it.hasNext(); )
         {
            PolygonEdge candidate = it.next();
            // On success the triangle splits the corner into two new corners, each carrying one
            // side of the cut, which are then processed instead of the original corner.
            Pair<PolygonCorner> replacement = candidate.addPossibleTriangle(corner, pendingEdges, triangulation);
            if (replacement != null)
            {
               it.remove();
               // The above splits the corner in two new corners,
               // so both need to be taken care of ...
               addCorner(replacement.first);
               addCorner(replacement.second);
               // Returns early so the edges after the corner are added only once.
               pendingEdges.addAll(corner.getEdgesAfter());
               return;
            }
         }
      }
      pendingEdges.addAll(corner.getEdgesAfter());
   }

   private void addEdge(@NotNull PolygonEdge edge)
   {
      // The first active edge that forms a convex triangle with the new edge is replaced by the
      // closing edge, which is then processed the same way.
      for (Iterator<PolygonEdge> it = activeEdges.iterator(); it.hasNext(); )
      {
         PolygonEdge candidate = it.next();
         PolygonEdge replacement = candidate.addPossibleTriangle(edge, pendingEdges, triangulation);
         if (replacement != null)
         {
            it.remove();
            // A triangle was formed, so the new closing edge
            // has to be taken care of ...
            addEdge(replacement);
            return;
         }
      }
      // No triangle was formed, so we add the edge
      // to the list at the proper position ...
      for (ListIterator<PolygonEdge> it = activeEdges.listIterator(); it.hasNext(); )
      {
         PolygonEdge candidate = it.next();
         // Edges compare by their min and max corners only, so an equal edge is the same segment
         // walked back from the other side and both cancel out.
         int d = edge.compareTo(candidate);
         if (d == 0)
         {
            // It's matching an existing active edge, so we no
            // longer need it to be there ...
            it.remove();
            return;
         }
         if (d < 0)
         {
            // Steps back so that add inserts before the larger candidate, keeping activeEdges
            // sorted.
            it.previous();
            it.add(edge);
            return;
         }
      }
      // It's not belonging anywhere else in the queue, so it's becoming the last ...
      activeEdges.add(edge);
   }

   /**
    * Triangulates the given shape in 2D.
    *
    * @param polygon Possible concave polygon to tessellate
    * @param holes Holes of the polygon
    * @return Covering triangulation
    */
   private static @NotNull Triangulation triangulatePolygons(@NotNull PolygonShape polygon, @NotNull Collection<PolygonShape> holes)
   {
      ShapeTriangulator trigolator = new ShapeTriangulator(polygon, holes);
      trigolator.triangulate();
      return trigolator.triangulation;
   }

   /**
    * Add all corners of the given polygon to the internal set.<br>
    * The resulting {@link PolygonCorner} will be linked to the next corner
    * to build a continuous outline of the shape. Links are also made
    * {@link PolygonCorner#isConvex() convex vs. concav}.
    *
    * @param polygon Polygon to add to the internal structure.
    */
   private void includePolygon(@NotNull PolygonShape polygon)
   {
      PolygonCorner previousCorner = null;
      PolygonCorner initialCorner = null;

      // Each corner gets its own PolygonCorner, even when its point is shared through
      // pointToIndex, so edge links stay per polygon.
      for (Point2D p : polygon.getSimplified())
      {
         ImmutablePoint2D point = new ImmutablePoint2D(p);
         Integer index = pointToIndex.get(point);
         if (index == null)
         {
            index = pointsCollection.size();
            pointToIndex.put(point, index);
            pointsCollection.add(point);
         }
         PolygonCorner currentCorner = new PolygonCorner(index, point);
         corners.add(currentCorner);
         if (initialCorner == null)
         {
            initialCorner = currentCorner;
            previousCorner = initialCorner;
            continue;
         }
         // This will register itself at the edges-property of both of its corners
         //noinspection TrivialRefactoring
         new PolygonEdge(previousCorner, currentCorner);
         previousCorner = currentCorner;
      }
      // Closes the ring back to the first corner; an empty polygon creates no edges.
      if (previousCorner != null)
      {
         // Closing edge, again registering itself at both corners
         new PolygonEdge(previousCorner, initialCorner);
      }
   }

   private static @NotNull Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> toBoundariesAndHoles(@NotNull Shape shape)
   {
      Area area = new Area(shape);
      // A singular Area is one closed region without holes, so it is returned directly after
      // fixing the orientation.
      if (area.isSingular())
      {
         PolygonShape shapeOrigin = GeometryTool.createPolygonShape(area);
         if (shapeOrigin.getArea() < 0.0)
         {
            // Ensure a positive area orientation
            shapeOrigin.invertSequence();
         }
         return Collections.singleton(OrderedPair.create(shapeOrigin, Collections.emptyList()));
      }
      return flatten(GeometryTool.createPolygonShapes(area));
   }

   private static Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> flatten(@NotNull List<PolygonShape> shapes)
   {
      List<AreaNode> holes = new LinkedList<>();
      List<AreaNode> outlines = new LinkedList<>();
      AreaNode bestOutline = null;
      for (PolygonShape shape : shapes)
      {
         AreaNode node = new AreaNode(shape);
         // The outline with the largest absolute area decides which orientation counts as outline
         // and which as hole.
         if (bestOutline == null || Math.abs(node.area) > Math.abs(bestOutline.area))
         {
            bestOutline = node;
         }
         if (node.area == 0.0)
         {
            // ignore any weired shapes
         }
         else if (node.area < 0.0)
         {
            holes.add(node);
         }
         else
         {
            outlines.add(node);
         }
      }
      if (bestOutline == null)
      {
         return Collections.emptyList();
      }
      List<AreaNode> targetList;
      List<AreaNode> sourceList;
      if (bestOutline.area < 0.0)
      {
         // The largest shape has negative orientation, so roles are swapped
         targetList = holes;
         sourceList = outlines;
         // Inverts both lists so outlines always end up with positive area and holes with negative
         // area, as AreaNode.add expects.
         for (AreaNode node : targetList)
         {
            node.invert();
         }
         for (AreaNode node : sourceList)
         {
            node.invert();
         }
      }
      else
      {
         targetList = outlines;
         sourceList = holes;
      }
      // Ascending area sort makes each hole go into the smallest outline that contains it, which
      // for nested shapes is the innermost one.
      targetList.sort(Comparator.comparingDouble(o -> o.area));
      nextHole:
      for (AreaNode hole : sourceList)
      {
         for (AreaNode target : targetList)
         {
            if (target.add(hole))
            {
               continue nextHole;
            }
         }
         // A hole with no containing outline is reported and then dropped.
         Debug.error("No matching outline for hole!");
      }
      Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> result = new ArrayList<>(targetList.size());
      // Walks backwards, so the result lists outlines from largest to smallest area.
      for (ListIterator<AreaNode> it = targetList.listIterator(targetList.size()); it.hasPrevious(); )
      {
         AreaNode node = it.previous();
         result.add(OrderedPair.create(node.poly, node.holes));
      }
      return result;
   }

   @NotNull
   public static ShapeTriangulator createDebugTriangulator(@NotNull PolygonShape polygon, @NotNull List<PolygonShape> holes)
   {
      return new ShapeTriangulator(polygon, holes);
   }

   private static class AreaNode
   {
      @NotNull
      final PolygonShape poly;
      double area;
      final Collection<PolygonShape> holes = new LinkedList<>();

      public AreaNode(@NotNull PolygonShape poly)
      {
         this.poly = poly;
         area = poly.getArea();
      }

      void invert()
      {
         poly.invertSequence();
         area = -area;
      }

      public boolean add(@NotNull AreaNode other)
      {
         assert other.area < 0.0;
         // The area test is a cheap filter before the full containment test.
         if (Math.abs(other.area) < area && PolygonTool.contains(poly, other.poly))
         {
            holes.add(other.poly);
            return true;
         }
         return false;
      }
   }

   public static class Triangulation
   {
      @NotNull
      private final List<IPoint2D> points;
      @NotNull
      private final List<Triangle> triangles = new LinkedList<>();
      @NotNull
      private final Map<Long, Triangle> byEdge = new HashMap<>();

      Triangulation(@NotNull List<IPoint2D> points)
      {
         this.points = points;
      }

      /**
       * Replaces only the last occurrence of oldIndex; an index that is not present is an internal
       * error and throws.
       */
      static void swapEntry(int[] data, int oldIndex, int newIndex)
      {
         for (int i=data.length-1; i>=0; --i)
         {
            if (data[i] == oldIndex)
            {
               data[i] = newIndex;
               return;
            }
         }
         throw new RuntimeException("Called with incorrect oldValue!");
      }

      void addTriangle(int startIndex, int endIndex, int apexIndex)
      {
         Triangle triangle = new Triangle(startIndex, endIndex, apexIndex);
         for (long edgeKey : getEdgeKeys(triangle))
         {
            Triangle other = byEdge.get(edgeKey);
            if (other != null)
            {
               int sharedStart = (int) (edgeKey & KEY_MASK);
               // Decodes the edge key built by getEdgeKey: the low 32 bits hold the larger index
               // and the high 32 bits the smaller one, so sharedStart is never below sharedEnd.
               int sharedEnd = (int) ((edgeKey >> 32) & KEY_MASK);
               double niceness = triangle.getNiceness() + other.getNiceness();
               int otherUnique = other.getOtherIndex(sharedStart, sharedEnd);
               int triUnique = triangle.getOtherIndex(sharedStart, sharedEnd);
               // The two triangles sharing an edge form the quad start, otherUnique, end,
               // triUnique; flipping the shared diagonal is only allowed when that quad is
               // strictly convex, otherwise the flipped triangles would overlap or leave the
               // polygon.
               if (isConvex(sharedStart, otherUnique, sharedEnd, triUnique))
               {
                  // The flip is first tried on copies so the niceness of the alternative can be
                  // compared without touching the stored triangles or the edge map.
                  int[] tri1New = triangle.indexes.clone();
                  swapEntry(tri1New, sharedStart, otherUnique);
                  int[] tri2New = other.indexes.clone();
                  swapEntry(tri2New, sharedEnd, triUnique);
                  double nicenessNew = getNiceness(tri1New) + getNiceness(tri2New);
                  // Lower niceness is better, so the diagonal is flipped only when the sum over
                  // both new triangles is strictly smaller; equal values keep the current split.
                  if (nicenessNew < niceness)
                  {
                     // The other triangle's edge keys are removed before its indices change and
                     // re-added afterwards, so byEdge never maps a key to a triangle that no
                     // longer has that edge.
                     for (long key : getEdgeKeys(other))
                     {
                        byEdge.remove(key);
                     }
                     other.swapEntry(sharedEnd, triUnique);
                     for (long key : getEdgeKeys(other))
                     {
                        byEdge.put(key, other);
                     }
                     // The new triangle is not yet in byEdge, so it needs no removal; its keys are
                     // registered after the loop with whatever indices it ends up with.
                     triangle.swapEntry(sharedStart, otherUnique);
                  }
               }
            }
         }
         // Registering after the flip check means later edge keys of the same loop still see the
         // triangle's old indices, because getEdgeKeys was evaluated once before the loop.
         for (long edgeKey : getEdgeKeys(triangle))
         {
            byEdge.put(edgeKey, triangle);
         }
         triangles.add(triangle);
      }

      /**
       * Tests whether the four points, visited in the order start, end, left, right, turn the same
       * way at every corner, which means the quad is strictly convex. Collinear or NaN turns count
       * as not convex.
       */
      private boolean isConvex(int startIndex, int endIndex, int leftIndex, int rightIndex)
      {
         IPoint2D start = points.get(startIndex);
         IPoint2D end = points.get(endIndex);
         IPoint2D left = points.get(leftIndex);
         IVector2D directionLeft = end.minus(start);
         IVector2D directionRight = left.minus(end);
         XSignum signRight = XSignum.signOf(directionLeft.cross(directionRight));
         switch (signRight)
         {
            case Zero:
            case NaN:
               return false;
            default:
               IPoint2D right = points.get(rightIndex);
               IVector2D directionTop = right.minus(left);
               if (XSignum.signOf(directionRight.cross(directionTop)) != signRight) return false;
               IVector2D directionBottom = start.minus(right);
               if (XSignum.signOf(directionTop.cross(directionBottom)) != signRight) return false;
               return XSignum.signOf(directionBottom.cross(directionLeft)) == signRight;
         }
      }

      public @NotNull Collection<Triangle> getTriangles()
      {
         return Collections.unmodifiableList(triangles);
      }

      public @NotNull List<IPoint2D> getPoints()
      {
         return Collections.unmodifiableList(points);
      }

      public @NotNull List<IPoint3D> getPoints(@NotNull Transformation3D trafo)
      {
         return Types.map(new ArrayList<>(points.size()), points, trafo::mult);
      }

      public @NotNull int[] getCombinedIndices()
      {
         int[] result = new int[triangles.size() * 3];
         int i = 0;
         for (Triangle triangle : triangles)
         {
            result[i++] = triangle.getI1();
            result[i++] = triangle.getI2();
            result[i++] = triangle.getI3();
         }
         return result;
      }

      void transform(@NotNull Transformation2D trafo)
      {
         for (ListIterator<IPoint2D> it = points.listIterator(); it.hasNext(); )
         {
            IPoint2D p = it.next();
            p = trafo.mult(p);
            it.set(p);
         }
      }

      void clear()
      {
         triangles.clear();
      }

      private static long[] getEdgeKeys(@NotNull Triangle t)
      {
         return new long[]{
            getEdgeKey(t.getI1(), t.getI2()),
            getEdgeKey(t.getI2(), t.getI3()),
            getEdgeKey(t.getI3(), t.getI1())
         };
      }

      /**
       * Builds an order-independent key for an undirected edge, so (3, 7) and (7, 3) map to the
       * same key: the smaller index goes into the high 32 bits and the larger one into the low 32
       * bits. Masking with KEY_MASK keeps a negative int from sign-extending into the high half.
       */
      private static long getEdgeKey(int i1, int i2)
      {
         long j1 = i1 & KEY_MASK;
         long j2 = i2 & KEY_MASK;
         if (j1 < j2)
         {
            return (j1 << 32) | j2;
         }
         return (j2 << 32) | j1;
      }

      private double getNiceness(int i1, int i2, int i3)
      {
         IPoint2D p1 = points.get(i1);
         IPoint2D p2 = points.get(i2);
         IPoint2D p3 = points.get(i3);
         double[] lSquares = {
            p1.minus(p2).lengthSquared(),
            p2.minus(p3).lengthSquared(),
            p3.minus(p1).lengthSquared()
         };
         Arrays.sort(lSquares); // Sort by length of each triangle side
         // Measures how far the triangle is from having a right angle opposite its middle side:
         // with squared sides a <= b <= c the value is |1 - (a + c) / (2b)|. For an equilateral
         // triangle a = b = c gives |1 - 2b/2b| = 0, and for sides 3, 4, 5 it is |1 - (9 + 25) /
         // 32| = 0.0625. Zero-length sides make b zero and the result infinite or NaN.
         return Math.abs(1.0 - (lSquares[2] + lSquares[0]) / (2 * lSquares[1]));
      }

      private double getNiceness(int[] i)
      {
         return getNiceness(i[0], i[1], i[2]);
      }

      public class Triangle
      {
         private final int[] indexes = new int[3];

         Triangle(int i1, int i2, int i3)
         {
            indexes[0] = i1;
            indexes[1] = i2;
            indexes[2] = i3;
         }

         public int getI1()
         {
            return indexes[0];
         }

         public int getI2()
         {
            return indexes[1];
         }

         public int getI3()
         {
            return indexes[2];
         }

         @SuppressWarnings("SuspiciousNameCombination")
         void swapEntry(int oldValue, int newValue)
         {
            // After a diagonal flip the index order may have turned clockwise; the check below
            // restores the anti-clockwise order all triangles keep.
            Triangulation.swapEntry(indexes, oldValue, newValue);
            // Fix orientation for all triangles ...
            IPoint2D p2 = getP2();
            IVector2D l2l1 = getP1().minus(p2);
            IVector2D l2l3 = getP3().minus(p2);
            if (l2l1.cross(l2l3) > 0.0)
            {
               // Clockwise, so we exchange two indices to get back
               // an anti-clockwise order ...
               int i = indexes[0];
               indexes[0] = indexes[1];
               indexes[1] = i;
            }
         }

         /**
          * Expects i1 and i2 to be two of this triangle's indices; any other input can end in the
          * exception.
          */
         int getOtherIndex(int i1, int i2)
         {
            for (int i : indexes)
            {
               if (i != i1 && i != i2) return i;
            }
            throw new RuntimeException("Never should get here!");
         }

         public @NotNull IPoint2D getP1()
         {
            return points.get(getI1());
         }

         public @NotNull IPoint2D getP2()
         {
            return points.get(getI2());
         }

         public @NotNull IPoint2D getP3()
         {
            return points.get(getI3());
         }

         public @NotNull int[] getIndices()
         {
            return indexes.clone();
         }

         public @NotNull IPoint2D[] getPoints()
         {
            return new IPoint2D[] {getP1(), getP2(), getP3()};
         }

         double getNiceness()
         {
            return Triangulation.this.getNiceness(indexes[0], indexes[1], indexes[2]);
         }

      }
   }

   /**
    * POJO holding a polygon corner.<br>
    * A polygon corner is an immutable {@link IPoint2D} which also knows
    * the edges before and after it.<br>
    * It is {@link Comparable} and using the ordering provided by
    * {@link #compareTo(PolygonCorner)}.
    */
   public static class PolygonCorner extends IPoint2D.AbstractBase implements Comparable<PolygonCorner>
   {
      private static final long serialVersionUID = 4112597851677307498L;

      private final int index;
      private final double x;
      private final double y;

      /**
       * Stays null until both edges are set; isConvex unboxes it and would fail before that.
       */
      private Boolean convex;
      private double cross;
      private PolygonEdge edgeBefore;
      private PolygonEdge edgeAfter;

      public PolygonCorner(int index, @NotNull IPoint2D point)
      {
         this.index = index;
         this.x = point.getX();
         this.y = point.getY();
      }

      private void updateConvex()
      {
         if (edgeBefore != null && edgeAfter != null)
         {
            cross = edgeBefore.direction.cross(edgeAfter.direction);
            // A positive cross product of the directions before and after the corner is a left
            // turn, which is convex for the anti-clockwise outline; collinear corners count as not
            // convex.
            convex = cross > 0.0;
         }
      }

      void setEdgeBefore(@NotNull PolygonEdge edge)
      {
         this.edgeBefore = edge;
         updateConvex();
      }

      void setEdgeAfter(@NotNull PolygonEdge edge)
      {
         this.edgeAfter = edge;
         updateConvex();
      }

      @Override
      public double getX()
      {
         return x;
      }

      @Override
      public double getY()
      {
         return y;
      }

      public boolean isConvex()
      {
         return convex;
      }

      /**
       * Returns the edge connecting this and the given corner instance (if any).
       *
       * @param other The potential other edge side
       * @return The edge to walk to get to the other edge (first part of the result)
       * and <b>true</b> if walking in the forward direction of the edge aligns
       * with the direction to travel from this corner to the other (<b>false</b>
       * otherwise)
       */
      public @Nullable OrderedPair<PolygonEdge, Boolean> getEdgeTo(@NotNull PolygonCorner other)
      {
         // Identity checks on the edge links: if other's outgoing edge is this corner's incoming
         // edge, the path to other runs backwards along it.
         if (other.edgeAfter == edgeBefore) return OrderedPair.create(edgeBefore, false);
         if (other.edgeBefore == edgeAfter) return OrderedPair.create(edgeAfter, true);
         return null;
      }

      public int compareTo(@NotNull PolygonCorner other)
      {
         int r = Double.compare(this.y, other.y);
         if (r == 0)
         {
            r = Double.compare(this.x, other.x);
         }
         return r;
      }

      public boolean lessThan(@NotNull PolygonCorner other)
      {
         return compareTo(other) < 0;
      }

      /**
       * Returns the edges attached to this corner whose other end
       * is less than this corner.
       *
       * @return Edges attached to this corner coming from smaller corners
       */
      public @NotNull List<PolygonEdge> getEdgesBefore()
      {
         // Returns at most two edges, ordered by their far corner from smaller to larger.
         if (edgeBefore.startCorner.lessThan(this))
         {
            if (edgeAfter.endCorner.lessThan(this))
            {
               if (edgeBefore.startCorner.lessThan(edgeAfter.endCorner))
               {
                  return Types.asList(edgeBefore, edgeAfter);
               }
               return Types.asList(edgeAfter, edgeBefore);
            }
            return Collections.singletonList(edgeBefore);
         }
         if (edgeAfter.endCorner.lessThan(this))
         {
            return Collections.singletonList(edgeAfter);
         }
         return Collections.emptyList();
      }

      /**
       * Returns the edges attached to this corner whose other end
       * is not less than this corner.
       *
       * @return Edges attached to this corner leading to larger or equal corners
       */
      public @NotNull List<PolygonEdge> getEdgesAfter()
      {
         // Edges whose far corner equals this corner count as after, not before.
         if (!edgeBefore.startCorner.lessThan(this))
         {
            if (!edgeAfter.endCorner.lessThan(this))
            {
               if (!edgeBefore.startCorner.lessThan(edgeAfter.endCorner))
               {
                  return Types.asList(edgeBefore, edgeAfter);
               }
               return Types.asList(edgeAfter, edgeBefore);
            }
            return Collections.singletonList(edgeBefore);
         }
         if (!edgeAfter.endCorner.lessThan(this))
         {
            return Collections.singletonList(edgeAfter);
         }
         return Collections.emptyList();
      }

      @Override
      public String toString()
      {
         return String.format("%s (%d)", TrafoUtil.toString(this), index);
      }

   }

   /**
    * POJO holding a polygon edge, having exactly two
    * {@link PolygonCorner corner} instances at each end and a direction.
    */
   public static class PolygonEdge implements Comparable<PolygonEdge>
   {
      @NotNull
      private final PolygonCorner startCorner;
      @NotNull
      private final PolygonCorner endCorner;
      @NotNull
      private final IVector2D delta;
      @NotNull
      private final IVector2D direction;
      @NotNull
      private final PolygonCorner minCorner;
      @NotNull
      private final PolygonCorner maxCorner;

      PolygonEdge(@NotNull PolygonCorner startCorner, @NotNull PolygonCorner endCorner)
      {
         this.startCorner = startCorner;
         this.endCorner = endCorner;
         this.delta = endCorner.minus(startCorner);
         this.direction = delta.getNormalized();
         startCorner.setEdgeAfter(this);
         endCorner.setEdgeBefore(this);
         // minCorner and maxCorner stay fixed by sweep order regardless of the edge direction,
         // which is what compareTo relies on.
         if (startCorner.compareTo(endCorner) < 0)
         {
            this.minCorner = startCorner;
            this.maxCorner = endCorner;
         }
         else
         {
            this.minCorner = endCorner;
            this.maxCorner = startCorner;
         }
      }

      boolean isCrossing(@NotNull IPoint2D cornerMin, @NotNull IVector2D dir)
      {
         GeometryMath.PQ pq = GeometryMath.calculateIntersectionCoefficients(cornerMin, dir, startCorner, delta);
         // Only a proper interior crossing within the 1e-8 tolerance counts, so edges that merely
         // touch at shared corners do not block a triangle.
         return (pq != null && pq.isInternalCrossing(1e-8));
      }

      /**
       * Checks if the next edge is connected to this edge at a convex corner
       * and forms a triangle with it.
       *
       * @param nextEdge The next edge encountered to check
       * @param allPendingEdges All pending edges to check if they would
       * prevent use of this triangle
       * @param triangulation The holder for the final triangulation results
       * @return The new edge closing the triangle, or <b>null</b> if no triangle was formed
       */
      @Nullable PolygonEdge addPossibleTriangle(@NotNull PolygonEdge nextEdge, @NotNull List<PolygonEdge> allPendingEdges, @NotNull Triangulation triangulation)
      {
         // Only a convex shared corner can be cut off as an ear; the new third side must also not
         // cross any pending edge.
         if (nextEdge.startCorner == this.endCorner && this.endCorner.isConvex())
         {
            // It's current edge with "end" being the start of the new triangle.
            // We first check if the triangle would intersect any other existing edge,
            // and if not just form that new triangle
            if (!isCrossingAny(nextEdge.endCorner, this.startCorner, allPendingEdges))
            {
               triangulation.addTriangle(this.startCorner.index, this.endCorner.index, nextEdge.endCorner.index);
               // The new edge registers itself as the outgoing edge of startCorner and the
               // incoming edge of the far corner, replacing their old links.
               return new PolygonEdge(this.startCorner, nextEdge.endCorner);
            }
         }
         if (this.startCorner == nextEdge.endCorner  && this.startCorner.isConvex())
         {
            // It's current edge with "start" being the end of the new triangle.
            // We first check if the triangle would intersect any other existing edge,
            // and if not just form that new triangle
            if (!isCrossingAny(this.endCorner, nextEdge.startCorner, allPendingEdges))
            {
               triangulation.addTriangle(nextEdge.startCorner.index, this.startCorner.index, this.endCorner.index);
               return new PolygonEdge(nextEdge.startCorner, this.endCorner);
            }
         }
         return null;
      }

      /**
       * Checks if the next corner forms a positively oriented triangle with
       * this edge which is not crossed by any pending edge.
       *
       * @param nextCorner The next corner passed to check
       * @param allPendingEdges All pending edges to check if they would
       * prevent use of this triangle
       * @param triangulation The holder for the final triangulation results
       * @return The two new corners to be handled, or <b>null</b> if no triangle was formed
       */
      @Nullable Pair<PolygonCorner> addPossibleTriangle(@NotNull PolygonCorner nextCorner, @NotNull List<PolygonEdge> allPendingEdges, @NotNull Triangulation triangulation)
      {
         IVector2D directionLeft = nextCorner.minus(this.endCorner);
         IVector2D directionRight = this.startCorner.minus(nextCorner);
         // The corner must lie left of the edge, so the new triangle keeps the anti-clockwise
         // orientation.
         if (directionLeft.cross(directionRight) > 0.0)
         {
            if (!isCrossingAny(nextCorner, this.endCorner, allPendingEdges) && !isCrossingAny(nextCorner, this.startCorner, allPendingEdges))
            {
               triangulation.addTriangle(this.startCorner.index, this.endCorner.index, nextCorner.index);
               // The corner is split into two copies with the same point index: newMin continues
               // the outline from startCorner, newMax leads on to endCorner, so the region is cut
               // into two separately bounded parts.
               PolygonCorner newMin = new PolygonCorner(nextCorner.index, nextCorner);
               new PolygonEdge(this.startCorner, newMin);
               new PolygonEdge(newMin, nextCorner.edgeAfter.endCorner);
               PolygonCorner newMax = new PolygonCorner(nextCorner.index, nextCorner);
               new PolygonEdge(nextCorner.edgeBefore.startCorner, newMax);
               new PolygonEdge(newMax, this.endCorner);
               return Pair.createPair(newMin, newMax);
            }
         }
         return null;
      }

      public @NotNull IPoint2D getStart()
      {
         return startCorner;
      }

      public @NotNull IPoint2D getEnd()
      {
         return endCorner;
      }

      public @NotNull IVector2D getDirection()
      {
         return direction;
      }

      public int compareTo(@NotNull PolygonEdge other)
      {
         // Edges are sorted by the minimal corner, and if they have the same
         // minimal corner, by the maximal corner ...
         int r = this.minCorner.compareTo(other.minCorner);
         if (r == 0)
         {
            r = this.maxCorner.compareTo(other.maxCorner);
         }
         return r;
      }

      public boolean equals(Object o)
      {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;
         PolygonEdge that = (PolygonEdge) o;
         // Equality goes by directed index pair, unlike compareTo, which ignores direction;
         // removeAll in addCorner relies on this.
         return startCorner.index == that.startCorner.index && endCorner.index == that.endCorner.index;
      }

      public int hashCode()
      {
         return Objects.hash(startCorner.index, endCorner.index);
      }

      @Override
      public @NotNull String toString()
      {
         return String.format("%s (%d) -> %s (%d)", TrafoUtil.toString(startCorner), startCorner.index, TrafoUtil.toString(endCorner), endCorner.index);
      }
   }

}
