/*
 * Models a 3D polyline and turns it into fitted output for a line style. addVertex links each new
 * vertex to the previous one through shared direction vectors, drops exact repeats and keeps a
 * running raw length. close() then links the last vertex back to the first. fitLineStyle builds
 * Segment helpers from that linked list and stores either continuous ribbon strips with mitred
 * joints or dash/dot strips plus placed shapes in fitStrips and fitShapes, which the getters and
 * bounds methods read. The static createProtoLine factories expand bulged (arc) vertices into runs
 * of short chords before adding them. Vertices must be added before close(), and fitStrips stays
 * null until the first fitLineStyle call.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.FlatShape3D;
import de.torrino.geom.ListPolyline3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A 3D line made of straight segments which can be fitted to a line style,
 * resulting in line strips and shapes placed along the line.
 */
public class ProtoLine3D implements ProtoLine
{
  /**
   * Shared zero-length arrays serve as toArray type templates and as the empty default results, so
   * no fresh empty arrays are allocated.
   */
  private static final FlatShape3D<?>[] EMPTY_FIT_SHAPES = new FlatShape3D[0];
  private static final LineStrip3D[] EMPTY_LINE_STRIP_ARRAY = new LineStrip3D[0];
  private static final IPoint3D[] EMPTY_POINT_ARRAY = new IPoint3D[0];
  private static final WideVertex[] EMPTY_WIDE_VERTEX_ARRAY = new WideVertex[0];

  /**
   * Final and false, so hasWidth() on a ProtoLine3D reports false regardless of the vertices it
   * holds.
   */
  private final boolean hasWidth = false;
  /**
   * Either a LinkedList or an ArrayList depending on the constructor used; every stored element
   * has passed the width and duplicate checks in the private addVertex.
   */
  private final List<WideVertex> vertices;
  /**
   * Once true, any further addVertex call throws, and close() becomes a no-op.
   */
  private boolean closed = false;
  /**
   * Sum of the raw, untransformed distances between consecutive stored vertices, plus the closing
   * edge once close() has run; fitting measures its own resized length instead.
   */
  private double length = 0;
  /**
   * Written only by fitLineStyle: true after the split path or a patterned fit, false after a
   * continuous fit.
   */
  private boolean nonContinouus = false;
  /**
   * Null until fitLineStyle first runs; each fit replaces the whole array.
   */
  private @Nullable LineStrip3D fitStrips[];              // Subsequent fit strips of this ProtoLine; implicitly closed if closed is true!
  private @Nullable FlatShape3D<?> fitShapes[];             // Shapes which are validly placed along the fit strip(s); applies only if nonContinouus is true
  /**
   * Null selects the ribbon output of createContinuousStrip; when set, it fixes the "up" axis used
   * to orient shapes placed along the line.
   */
  private IVector3D upward;
  /**
   * Last vertex actually stored; a skipped duplicate leaves it unchanged, so the next direction is
   * still measured from the last distinct point.
   */
  private WideVertex lastVertex = null;


  /**
   * Uses linked-list storage and no upward vector.
   */
  public ProtoLine3D()
  {
    this((IVector3D) null);
  }

  public ProtoLine3D(@Nullable IVector3D pUpward)
  {
    vertices = new LinkedList<WideVertex>();
    this.upward = pUpward;
  }

  public ProtoLine3D(int capacity)
  {
    this(capacity, null);
  }

  /**
   * Array-backed storage presized to the expected vertex count.
   */
  public ProtoLine3D(int capacity, @Nullable IVector3D pUpward)
  {
    vertices = new ArrayList<WideVertex>(capacity);
    this.upward = pUpward;
  }

  public ProtoLine3D(@NotNull Collection<? extends IPoint3D> points)
  {
    this(points, null);
  }

  /**
   * Points pass through addVertex one by one, so consecutive equal points collapse and the length
   * accumulates; upward is set only afterwards because addVertex does not read it.
   */
  public ProtoLine3D(@NotNull Collection<? extends IPoint3D> points, @Nullable IVector3D pUpward)
  {
    this(points.size());
    for (IPoint3D point : points)
    {
      addVertex(point);
    }
    upward = pUpward;
  }

  @Override
  public boolean isEmpty()
  {
    return vertices.isEmpty();
  }

  /**
   * Coordinates go into a new WideVertex with zero widths, so the caller's point is never linked
   * or mutated.
   */
  public void addVertex(@NotNull IPoint3D vertex)
  {
    addVertex(vertex.getX(), vertex.getY(), vertex.getZ());
  }

  /**
   * Any non-zero width makes the private addVertex throw, so only zero widths are accepted here.
   */
  public void addVertex(@NotNull IPoint3D vertex, double startWidth, double endWidth)
  {
    addVertex(vertex, startWidth, endWidth, null);
  }

  public void addVertex(@NotNull IPoint3D vertex, double startWidth, double endWidth, @Nullable IPoint2D center)
  {
    addVertex(vertex.getX(), vertex.getY(), vertex.getZ(), startWidth, endWidth, center);
  }

  public void addVertex(double x, double y, double z)
  {
    addVertex(new WideVertex(x, y, z));
  }

  public void addVertex(double x, double y, double z, double startWidth, double endWidth, @Nullable IPoint2D center)
  {
    addVertex(new WideVertex(x, y, z, startWidth, endWidth, center));
  }

  public void addVertex(double x, double y, double z, double startWidth, double endWidth)
  {
    addVertex(new WideVertex(x, y, z, startWidth, endWidth));
  }

  /**
   * Central insertion rule: it throws on a closed line or a non-zero width, stores the first
   * vertex as is, and for each later one computes the step from lastVertex. A zero step is
   * silently dropped; otherwise the step is added to length and stored as the old vertex's
   * following and the new vertex's previous direction. Example: (0,0,0) then (3,4,0) gives step
   * (3,4,0) and length 5, while adding (3,4,0) again returns without change.
   */
  private void addVertex(@NotNull WideVertex vertex)
  {
    if (closed)
    {
      throw new RuntimeException("Not allowed to add vertex to closed line.");
    }

    if (vertex.startWidth != 0 || vertex.endWidth != 0)
    {
      throw new RuntimeException("Not allowed to add wide vertices to a 3D line!");
    }
    else
    {
      if (lastVertex != null)
      {
        // The same vector object is handed to both vertices, so the two links always agree.
        Vector3D followingDir = vertex.minus(lastVertex);
        final double dirLength = followingDir.length();
        // Only an exactly zero step counts as a duplicate; points that differ by tiny amounts are
        // kept.
        if (dirLength == 0.0)
        {
          // duplicate point; ignore
          return;
        }
        length += dirLength;
        lastVertex.setFollowingDir(followingDir);
        vertex.setPreviousDir(followingDir);
      }
      vertices.add(lastVertex = vertex);
    }
  }

  /**
   * Idempotent; with a single vertex only the flag changes and no links are made.
   */
  public void close()
  {
    if (!closed)
    {
      closed = true;
      if (vertices.size() > 1)
      {
        WideVertex startVertex = vertices.get(0);
        // Closing edge runs from the last vertex back to the first and is counted into length.
        Vector3D followingDir = startVertex.minus(lastVertex);

        length += followingDir.length();
        // Only an exactly zero total length leads to dropping the trailing vertex and re-deriving
        // the closing edge from its predecessor before linking.
        if (length == 0)
        {
          // remove last (duplicate) vertex
          vertices.remove(vertices.size() - 1);
          lastVertex = vertices.get(vertices.size() - 1);
          followingDir = startVertex.minus(lastVertex);
        }
        // Links the ring so that Segment objects built for the closing edge find the last vertex's
        // following direction.
        lastVertex.setFollowingDir(followingDir);
        startVertex.setPreviousDir(followingDir);

      }
    }
  }

  @Override
  public double getLength()
  {
    return length;
  }

  /**
   * Delegates without a resize transformation and without splitting.
   */
  public void fitLineStyle(@Nullable LineStyle lineStyle, int maxCircleSegments)
  {
    fitLineStyle(lineStyle, null, maxCircleSegments, false);
  }

  public void fitLineStyle(@Nullable LineStyle lineStyle, @Nullable Transformation3D uniResize, int maxCircleSegments)
  {
    fitLineStyle(lineStyle, uniResize, maxCircleSegments, false);
  }

  /**
   * This method calculates the fit strips and (if necessary) fit shapes
   * for the given {@link LineStyle}.
   *
   * @param lineStyle         the line style to adapt to
   * @param uniResize         transformation used when measuring the segment lengths
   * @param maxCircleSegments the maximum number of segments to represent a circle
   * @param split             if set, any discontinuous line style will make the method split the line
   *                          at its non-inner vertices and fit each part separately
   */
  @Override
  public void fitLineStyle(@Nullable LineStyle lineStyle, final @Nullable Transformation3D uniResize, int maxCircleSegments, boolean split)
  {
    // Reset first so shapes from an earlier fit never survive a continuous refit; only the
    // patterned and split paths replace it.
    fitShapes = EMPTY_FIT_SHAPES;
    if (vertices.size() > 1) // 2 or more
    {
      // Splitting applies only to a non-continuous style with split requested; otherwise the whole
      // line is fitted in one pass below.
      if (lineStyle != null &&
          !lineStyle.isContinuous() &&
          split)
      {
        final Collection<ProtoLine3D> subLines = new LinkedList<ProtoLine3D>();
        ProtoLine3D myLine = null;
        // Each vertex is appended to the current sub-line; a vertex not flagged as inner closes
        // that sub-line and also starts the next, so neighbours share their boundary vertex.
        // Example: open A,B,C with no inner flags gives sub-lines [A,B] and [B,C], and the lone
        // [C] left over is dropped.
        for (WideVertex vertex : vertices)
        {
          if (myLine == null)
          {
            myLine = new ProtoLine3D(upward);
            // Copies coordinates, widths and arc centre into the sub-line, which builds its own
            // vertex objects and links, leaving this line's vertices untouched.
            myLine.addVertex(vertex, vertex.getStartWidth(), vertex.getEndWidth(), vertex.getCenter());
          }
          else
          {
            myLine.addVertex(vertex, vertex.getStartWidth(), vertex.getEndWidth(), vertex.getCenter());
            if (!vertex.isInnerSegment())
            {
              subLines.add(myLine);
              myLine = new ProtoLine3D(upward);
              myLine.addVertex(vertex, vertex.getStartWidth(), vertex.getEndWidth(), vertex.getCenter());
            }
          }
        }

        // For a closed line the leftover sub-line is completed back to the first vertex, e.g.
        // [C,A] for A,B,C, and kept only if it has positive length.
        if (closed && myLine != null)
        {
          WideVertex firstVertex = vertices.get(0);
          myLine.addVertex(firstVertex, firstVertex.getStartWidth(), firstVertex.getEndWidth(), firstVertex.getCenter());
          if (myLine.length > 0)
          {
            subLines.add(myLine);
          }
        }

        final Collection<LineStrip3D> strips = new LinkedList<LineStrip3D>();
        final Collection<FlatShape3D<?>> shapes = new LinkedList<FlatShape3D<?>>();
        for (ProtoLine3D subLine : subLines)
        {
          // Sub-lines are open lines, so each is fitted on the non-split path and its strips and
          // shapes are concatenated in order.
          subLine.fitLineStyle(lineStyle, uniResize, maxCircleSegments, false);
          strips.addAll(Types.asList(Types.notNull(subLine.getFitStrips(), EMPTY_LINE_STRIP_ARRAY)));
          shapes.addAll(Types.asList(Types.notNull(subLine.getFitShapes(), EMPTY_FIT_SHAPES)));
        }
        nonContinouus = true;
        fitStrips = strips.toArray(EMPTY_LINE_STRIP_ARRAY);
        // With no strips at all, fitShapes keeps the empty array set at the start.
        if (!strips.isEmpty())
        {
          fitShapes = shapes.toArray(EMPTY_FIT_SHAPES);
        }
      }
      else // no split
      {
        // Segment lengths are measured after applying uniResize, so the style pattern is laid out
        // in resized units.
        final List<Segment> segments = getSegments(new Matrix3X3(uniResize));
        final double totalLength = getLength(segments);

        {
          // The walker is created for the resized total length; without a style there is no
          // walker.
          SegmentWalker segmentGenerator = lineStyle == null ? null : lineStyle.extendedSegments(totalLength, closed, maxCircleSegments);
          // this is null if no LineStyle is present
          if (segmentGenerator == null || lineStyle.isContinuous())
          {
            nonContinouus = false;
            // Without an upward vector the continuous result is a ribbon of border pairs; with one
            // it is a single narrow polyline through the vertices.
            if (upward == null)
            {
              fitStrips = createContinuousStrip(segments);
            }
            else
            {
              fitStrips = new LineStrip3D[1];
              // One extra slot for a closed line so the first vertex is repeated at the end.
              Point3D points[] = new Point3D[closed ? vertices.size() + 1 : vertices.size()];
              int nrPoints = 0;
              for (WideVertex vertex : vertices)
              {
                points[nrPoints++] = vertex;
              }
              if (closed)
              {
                if (!vertices.isEmpty())
                {
                  points[nrPoints] = vertices.get(0);
                }
              }
              fitStrips[0] = new LineStrip3D(points, false, this.isClosed());
            }
          }
          else
          {
            // Patterned styles produce separate strips and shapes computed by fitNarrowStyle from
            // the same segments.
            nonContinouus = true;
            OrderedPair<LineStrip3D[], FlatShape3D<?>[]> fit = this.fitNarrowStyle(segmentGenerator, segments);
            fitStrips = fit.first;
            fitShapes = fit.second;
          }

        }
      }
    }
    else // no vertices or just one
    {
      // A single vertex yields one one-point strip; an empty line yields no strips.
      if (!vertices.isEmpty())
      {
        fitStrips = new LineStrip3D[1];

        fitStrips[0] = new LineStrip3D(new Point3D[]{vertices.get(0)}, false, false);
      }
      else
      {
        fitStrips = EMPTY_LINE_STRIP_ARRAY;
      }
    }
  }

  /**
   * Adds the resized segment lengths, which differs from the raw length field whenever uniResize
   * scales.
   */
  private static double getLength(@NotNull Collection<Segment> segments)
  {
    double length = 0.0;
    for (Segment segment : segments)
    {
      length += segment.getLength();
    }
    return length;
  }


  /**
   * Each segment relies on its start vertex's following direction, which addVertex and close() set
   * for every pair getSegments combines.
   */
  private static class Segment // helper class keeping temporary information about a line segment
  {
    private final WideVertex start;
    private final WideVertex end;
    private final double segmentLength;
    private final Vector2D normal;
    private final double segmentScaling;

    /**
     * Example: raw direction (3,4,0) under a uniform scale of 2 gives segmentLength 10, normal
     * (-0.8,0.6) and segmentScaling 0.5.
     */
    public Segment(@NotNull WideVertex start, @NotNull WideVertex end, @NotNull Matrix3X3 uniResize)
    {
      this.start = start;
      this.end = end;
      final IVector3D dir = start.getFollowingDir();
      assert dir != null;
      this.segmentLength = uniResize.mult(dir).length();
      // The normal lies in the xy plane, perpendicular to the direction's xy projection and
      // rotated left.
      this.normal = new Vector2D(-dir.getY(), dir.getX());
      normal.normalize();
      // Equals raw length divided by resized length; shapes are scaled by it to map back into raw
      // coordinates.
      segmentScaling = 1 / (segmentLength / dir.length());
    }

    public double getLength()
    {
      return segmentLength;
    }

    public double getSegmentScaling()
    {
      return segmentScaling;
    }

    /**
     * length is in resized units and is mapped onto the raw direction as a fraction; with
     * segmentLength 10, getPoint(5) is start plus half the direction.
     */
    public Point3D getPoint(double length)
    {
      final double rel = length / segmentLength;
      final IVector3D dir = start.getFollowingDir();
      assert dir != null;
      return new Point3D(start.x + rel * dir.getX(),
          start.y + rel * dir.getY(),
          start.z + rel * dir.getZ());
    }

    /**
     * Width is interpolated linearly from the start vertex's start to end width. Without an arc
     * centre the result is half that width along the normal; with one it points away from the
     * centre, scaled to the full width and flipped onto the normal's side.
     */
    public Vector2D getWidthNormal(final double length)
    {
      final IPoint2D center = start.getCenter();
      final double width = start.getStartWidth() + length / segmentLength * (start.getEndWidth() - start.getStartWidth()); // for our segment
      if (center == null)
      {
        final Vector2D n = new Vector2D(normal);
        n.scale(0.5 * width);
        return n;
      }
      else
      {
        final Point3D p = start.plus(end.minus(start).mult(length / segmentLength));
        final Vector2D n = new Vector2D(p.x - center.getX(),
            p.y - center.getY());
        // A negative dot product means the radial vector points against the normal, so the scale
        // is negated to keep the same side.
        final double dot = n.x * normal.x + n.y * normal.y;
        final double len = n.length();
        if (dot < 0)
        {
          n.scale(-width / len);
        }
        else
        {
          n.scale(width / len);
        }
        return n;
      }
    }

    public Point3D[] getWidePoints(double length)
    {
      /* Returns the two border points at the given length. For vertices with an arc center
         the offset is taken in the direction from the center, otherwise along the segment normal.
         */

      final double rel = length / segmentLength;
      final IVector3D dir = start.getFollowingDir();
      assert dir != null;
      final Point3D point = new Point3D(start.x + rel * dir.getX(),
          start.y + rel * dir.getY(),
          start.z + rel * dir.getZ());
      final IPoint2D center = start.getCenter();
      final double width = start.getStartWidth() + length / segmentLength * (start.getEndWidth() - start.getStartWidth()); // for our segment
      Vector3D o = null;
      if (center != null)
      {
        o = new Vector3D(point.x - center.getX(),
            point.y - center.getY(), 0);
        final double len = o.length();
        // The radial direction is used only when the point is farther from the centre than half
        // the width; otherwise the plain segment normal is used.
        if (len > 0.5 * width) // we have to consider the offset by hand
        {
          final double dot = o.x * normal.x + o.y * normal.y;
          if (len == 0)
          {
            o = new Vector3D(normal);
            o.scale(0.5 * width);
          }
          else
          {
            if (dot < 0)
            {
              o.scale(-0.5 * width / len);
            }
            else
            {
              o.scale(0.5 * width / len);
            }
          }
        }
        else
        {
          o = null;
        }
      }
      if (o == null)
      {
        o = new Vector3D(normal);
        o.scale(0.5 * width);
      }

      // First entry is on the normal's side, second on the opposite side. Example: start at the
      // origin, direction (10,0,0), width 2 and no centre give (0,1,0) and (0,-1,0) at length 0.
      return new Point3D[]{point.plus(o), point.minus(o)};
    }

    public Point3D[] getWideNormalStart()
    {
      return getWidePoints(0);
    }

    public Point3D[] getWideNormalEnd()
    {
      return getWidePoints(segmentLength);
    }

    /**
     * The returned vertex starts at the interpolated width and ends at the segment's end width.
     */
    public WideVertex getWideVertex(double length)
    {
      final double rel = length / segmentLength;
      final IVector3D dir = start.getFollowingDir();
      assert dir != null;
      final Point3D point = new Point3D(start.x + rel * dir.getX(),
          start.y + rel * dir.getY(),
          start.z + rel * dir.getZ());
      final IPoint2D center = start.getCenter();
      final double width = start.getStartWidth() + rel * (start.getEndWidth() - start.getStartWidth());
      return new WideVertex(point, width, start.getEndWidth(), center);
    }

    /**
     * Splits the segment range [length1, length2] into two vertices whose widths are interpolated
     * at both positions, with the second ending at the segment's end width.
     */
    public WideVertex[] getWideVertices(double length1, double length2)
    {
      final double rel1 = length1 / segmentLength;
      final double rel2 = length2 / segmentLength;
      final IVector3D dir = start.getFollowingDir();
      assert dir != null;
      final Point3D p1 = new Point3D(start.x + rel1 * dir.getX(),
          start.y + rel1 * dir.getY(),
          start.z + rel1 * dir.getZ());
      final Point3D p2 = new Point3D(start.x + rel2 * dir.getX(),
          start.y + rel2 * dir.getY(),
          start.z + rel2 * dir.getZ());
      final IPoint2D center = start.getCenter();
      final double startDelta = (start.getEndWidth() - start.getStartWidth());
      final double width1 = start.getStartWidth() + rel1 * startDelta;
      final double width2 = start.getStartWidth() + rel2 * startDelta;
      return new WideVertex[]{new WideVertex(p1, width1, width2, center),
          new WideVertex(p2, width2, start.getEndWidth(), center)};
    }

    /**
     * A width jump exists when the start vertex's end width differs from the end vertex's start
     * width; createContinuousStrip then refuses a miter join.
     */
    public boolean hasWidthJump()
    {
      return (start.getEndWidth() != end.getStartWidth());
    }

    /**
     * Used for the cosine between adjacent segments and for shape rotation in the wide fit.
     */
    @NotNull
    public Vector2D getFlatNormalizedDir()
    {
      final Vector2D dir = new Vector2D(end.minus(start));
      dir.normalize();
      return dir;
    }


  }

  /**
   * Builds ribbon strips of alternating left and right border points. At each joint it tries to
   * intersect the offset border lines (a miter); if that fails it ends the strip at the previous
   * segment's end borders and starts a new one at the current segment's start borders. For a
   * closed line, the first joint checked is the one from the last segment to the first, and points
   * gathered before the first break are held back and appended to the final strip so the ring
   * wraps.
   */
  @NotNull
  private LineStrip3D[] createContinuousStrip(@NotNull List<Segment> currSegments)
  {
    final Collection<LineStrip3D> result = new LinkedList<LineStrip3D>();
    // One work array is reused for all strips, with nrVerts tracking its fill; points are always
    // written in left/right pairs.
    Point3D[] fitVertices = new Point3D[currSegments.size() * 4]; // max four points per segment
    final Point3D[] leftJoints = new Point3D[4];
    final Point3D[] rightJoints = new Point3D[4];
    Point3D[] firstStripVertices = null;
    int nrVerts = 0;

    // for closed lines the first joint is the one between the last and the first segment
    Segment prevSegment = isClosed() ? currSegments.get(currSegments.size() - 1) : null;
    // An open line begins with the border pair at the start of its first segment.
    if (!isClosed())
    {
      final Point3D[] wideNormalStart = currSegments.get(0).getWideNormalStart();
      fitVertices[nrVerts++] = wideNormalStart[0];
      fitVertices[nrVerts++] = wideNormalStart[1];
    }
    boolean fitIsClosed = isClosed();
    for (Segment currSegment : currSegments)
    {
      if (prevSegment != null) // we should consider a joint
      {
        final Point3D[] prevWideNormalStart = prevSegment.getWideNormalStart();
        final Point3D[] prevWideNormalEnd = prevSegment.getWideNormalEnd();
        final Point3D[] wideNormalStart = currSegment.getWideNormalStart();
        final Point3D[] wideNormalEnd = currSegment.getWideNormalEnd();

        // Entries 0-1 are the previous segment's left border line and entries 2-3 the current
        // one's, which is the layout calcIntersection expects.
        leftJoints[0] = prevWideNormalStart[0];
        leftJoints[1] = prevWideNormalEnd[0];
        leftJoints[2] = wideNormalStart[0];
        leftJoints[3] = wideNormalEnd[0];

        rightJoints[0] = prevWideNormalStart[1];
        rightJoints[1] = prevWideNormalEnd[1];
        rightJoints[2] = wideNormalStart[1];
        rightJoints[3] = wideNormalEnd[1];

        // Miter joins are used only when the width is continuous and the cosine between the two
        // directions is at least AcPolyline2D.MIN_COSINE_FOR_MITER_JOINS.
        final boolean miterJoin = !prevSegment.hasWidthJump() &&
                                  prevSegment.getFlatNormalizedDir().mult(currSegment.getFlatNormalizedDir())
                                      >= AcPolyline2D.MIN_COSINE_FOR_MITER_JOINS;

        // A null intersection for parallel borders forces the break branch even when the angle
        // allows a miter.
        final Point3D lj = miterJoin ? calcIntersection(leftJoints) : null;
        final Point3D rj = miterJoin ? calcIntersection(rightJoints) : null;

        if (lj != null && rj != null)
        {
          fitVertices[nrVerts++] = lj;
          fitVertices[nrVerts++] = rj;
        }
        else
        {
          // After any break the final strip can no longer be a closed ring.
          fitIsClosed = false;

          fitVertices[nrVerts++] = leftJoints[1];
          fitVertices[nrVerts++] = rightJoints[1];

          // Only the first break of a closed line is held back; later breaks emit strips directly.
          if (isClosed() && firstStripVertices == null)
          {
            // keep the first part of a closed line, it is appended to the last strip
            firstStripVertices = getReducedPointArray(nrVerts, fitVertices);
          }
          else // add the line strip
          {
            result.add(new LineStrip3D(fitVertices, nrVerts, true, fitIsClosed));
          }

          // The new strip starts at the current segment's start borders.
          nrVerts = 0;
          fitVertices[nrVerts++] = leftJoints[2];
          fitVertices[nrVerts++] = rightJoints[2];
        }
      }

      prevSegment = currSegment;
    }

    // now treat last segment

    if (!isClosed())
    {
      final Point3D[] wideNormalEnd = currSegments.get(currSegments.size() - 1).getWideNormalEnd();
      fitVertices[nrVerts++] = wideNormalEnd[0];
      fitVertices[nrVerts++] = wideNormalEnd[1];
    }
    else
    {
      if (firstStripVertices != null)
      {
        for (Point3D vertex : firstStripVertices)
        {
          fitVertices[nrVerts++] = vertex;
        }
      }
    }
    result.add(new LineStrip3D(fitVertices, nrVerts, true, fitIsClosed));
    return result.toArray(EMPTY_LINE_STRIP_ARRAY);
  }

  /**
   * Copies the first nrVerts entries so later overwrites of the work array do not affect the
   * held-back points.
   */
  private static Point3D[] getReducedPointArray(final int nrVerts, final Point3D[] fittedVertices)
  {
    Point3D[] oldJoints = new Point3D[nrVerts];
    System.arraycopy(fittedVertices, 0, oldJoints, 0, nrVerts);
    return oldJoints;
  }

  /**
   * This method takes four points as two lines and determines their intersection
   * in the xy plane (which is actually the common corner of the two lines).
   *
   * @param wide the four points, two for each line
   * @return the corner, or {@code null} if the lines are parallel
   */
  private static Point3D calcIntersection(final Point3D[] wide)
  {
    // Solves in xy only, and the result takes its z from wide[0] (or wide[1] in the shortcut).
    // Example: border (0,1)→(10,1) and (11,0)→(11,10) give temp 100, lambda 1.1 and the corner
    // (11,1).
    final Point3D res;
    // When the previous end and current start coincide in xy, that point is the corner and no
    // solving is needed.
    if (wide[1].x == wide[2].x && wide[1].y == wide[2].y) // special case:
    {
      res = new Point3D(wide[1].x, wide[1].y, wide[1].z);
    }
    else
    {
      final Vector3D d0 = wide[1].minus(wide[0]);
      final Vector3D d1 = wide[3].minus(wide[2]);
      final Vector3D diff = wide[2].minus(wide[0]);

      final double temp = d0.x * d1.y - d0.y * d1.x;
      // A zero cross product means parallel or degenerate lines, reported as null.
      if (temp == 0)
      {
        res = null;
      }
      else
      {
        final double lambda = (diff.x * d1.y - diff.y * d1.x) / temp;
        res = new Point3D(wide[0].x + lambda * d0.x, wide[0].y + lambda * d0.y, wide[0].z);
      }
    }
    return res;
  }

  @Override
  @Nullable
  public Pair<Collection<FlatShape3D<?>>> getShapes()
  {
    return null;
  }

  /**
   * Yields one segment per consecutive vertex pair and, for a closed line, a closing segment back
   * to the first vertex. fitLineStyle calls it only with at least two vertices; a closed square of
   * four vertices gives four segments.
   */
  @SuppressWarnings({"TypeMayBeWeakened"})
  @NotNull
  private List<Segment> getSegments(@NotNull Matrix3X3 uniResize) // segments list is closed automatically, if needed
  {
    int nrVerts = vertices.size();
    List<Segment> result = new ArrayList<Segment>(nrVerts + 1);
    final WideVertex[] vertexArray = vertices.toArray(EMPTY_WIDE_VERTEX_ARRAY);

    for (int i = 0; i < vertexArray.length - 1; i++) // we need to loop only up to n-1, as segments are formed between the entries
    {
      result.add(new Segment(vertexArray[i], vertexArray[i + 1], uniResize));
    }
    if (isClosed())
    {
      // A last vertex equal to the first would give a zero-length closing segment, whose zero
      // resized length would break the divisions in Segment.
      if (!vertexArray[vertexArray.length - 1].equals(vertexArray[0])) // avoid a zero-length closing segment
      {
        result.add(new Segment(vertexArray[vertexArray.length - 1], vertexArray[0], uniResize));
      }
    }
    return result;
  }

  /**
   * Fits a non-continuous line style to the given segments.
   *
   * @param segmentGenerator the walker providing the pattern segments
   * @param currSegments     the segments of this line
   * @return the fit strips and the shapes placed along the line
   */
  @NotNull
  private OrderedPair<LineStrip3D[], FlatShape3D<?>[]> fitNarrowStyle(@NotNull SegmentWalker segmentGenerator, @NotNull List<Segment> currSegments)
  {
    // Without an upward vector shapes cannot be oriented, so the line falls back to ribbon strips
    // with no shapes.
    if (upward == null)
    {
      return OrderedPair.create(createContinuousStrip(currSegments), EMPTY_FIT_SHAPES);
    }

    final Collection<LineStrip3D> result = new ArrayList<LineStrip3D>(vertices.size());
    final Collection<FlatShape3D<?>> shapes = new LinkedList<FlatShape3D<?>>();

    List<IPoint3D> fitNarrowStripVertices = null;
    Iterator<Segment> segmentIterator = currSegments.iterator();
    // pos is the position inside the current segment in resized units; the walker yields lengths
    // where 0 is a dot, positive is a dash and negative is a gap that may carry a shape.
    Segment segment = segmentIterator.next();
    double pos = 0.0;
    while (segmentGenerator.hasMoreSegments() && segment != null)
    {
      final SegmentWalker.SegmentInfo segmentInfo = segmentGenerator.nextSegment();

      double next = segmentInfo.getLength();
      // Scaling is taken from the segment where the pattern element starts and is applied to that
      // element's shape.
      final double segmentScaling = segment.getSegmentScaling();
      if (next == 0) // dot: single point
      {
        // A dot adds a one-point strip and does not advance pos.
        result.add(new LineStrip3D(new Point3D[]{segment.getPoint(pos)}, false, false));
      }
      else if (next > 0) // dash
      {
        if (fitNarrowStripVertices == null)
        {
          fitNarrowStripVertices = new LinkedList<IPoint3D>();
        }
        // A dash that overruns the segment records the current point, moves on with the remaining
        // length, and at the line's end closes the dash at the last point and stops walking.
        // Example: segments of 4 and 6, pos 3 and dash 2 give points at 3 on the first, at 0 (the
        // corner) and at 1 on the second.
        while (segment.getLength() - pos < next)
        {
          fitNarrowStripVertices.add(segment.getPoint(pos));
          next -= segment.getLength() - pos;
          pos = 0.0;
          if (segmentIterator.hasNext())
          {
            segment = segmentIterator.next();
            segment.getSegmentScaling();
          }
          else
          {
            fitNarrowStripVertices.add(segment.getPoint(segment.getLength()));
            result.add(new LineStrip3D(fitNarrowStripVertices.toArray(EMPTY_POINT_ARRAY), false, false));
            fitNarrowStripVertices = null;
            segment = null;
            break;
          }
        }
        if (next > 0 && segment != null) // segment may have become null if we ran off the end of the ProtoLine in the scan above
        {
          fitNarrowStripVertices.add(segment.getPoint(pos));
          pos += next;
          // The open dash list is flushed only by a gap, the line's end or the final flush, so
          // consecutive dashes and intervening dots accumulate into the same strip.
          fitNarrowStripVertices.add(segment.getPoint(pos));
        }
      }
      else // next < 0: gap, possibly with a shape
      {
        // A gap first closes any open dash, then skips its length across segment boundaries
        // without recording points.
        next *= -1.0;

        if (fitNarrowStripVertices != null)
        {
          result.add(new LineStrip3D(fitNarrowStripVertices.toArray(EMPTY_POINT_ARRAY), false, false));
          fitNarrowStripVertices = null;
        }

        while (segment.getLength() - pos < next)
        {
          next -= segment.getLength() - pos;
          pos = 0;
          if (segmentIterator.hasNext())
          {
            segment = segmentIterator.next();
          }
          else
          {
            segment = null;
            break;
          }
        }
        if (next > 0 && segment != null)
        {
          pos += next;
        }
        // The shape goes at the gap's end position, or at the last segment's end if the gap ran
        // past the line.
        final FlatShape3D<?> segmentShape = segmentInfo.getShape();
        if (segmentShape != null)
        {
          Point3D position;
          Vector3D dir;
          if (segment == null)
          {
            final Segment outerSegment = currSegments.get(currSegments.size() - 1);
            position = outerSegment.end;
            dir = outerSegment.end.minus(outerSegment.start);
          }
          else
          {
            position = segment.getPoint(pos);
            dir = segment.end.minus(segment.start);
          }
          // The shape is placed only when normalize() succeeds; a zero direction skips it.
          if (dir.normalize())
          {
            // Builds a frame with the segment direction as x, upward×dir as y and dir×y as z,
            // stored as matrix columns.
            final IVector3D perp = upward.cross(dir).getNormalized();
            final IVector3D bidir = dir.cross(perp).getNormalized();

            final Matrix3X3 trafo = new Matrix3X3(dir.x, perp.getX(), bidir.getX(),
                dir.y, perp.getY(), bidir.getY(),
                dir.z, perp.getZ(), bidir.getZ()
            );


            // The shape is first rotated into the frame, then scaled back to raw units by
            // segmentScaling, then moved to position.
            shapes.add(segmentShape.getTransformed(
                TrafoUtil.createTranslation3D(position).mult(TrafoUtil.createScaling3D(segmentScaling).mult(trafo))
            ));
          }
        }
      }
    }

    // A dash still open when the walker runs out becomes the final strip.
    if (fitNarrowStripVertices != null)
    {
      result.add(new LineStrip3D(fitNarrowStripVertices.toArray(EMPTY_POINT_ARRAY), false, false));
    }
    return OrderedPair.create(result.toArray(EMPTY_LINE_STRIP_ARRAY), shapes.toArray(EMPTY_FIT_SHAPES));
  }

  /**
   * Fits a line style to the given segments, creating wide strips.
   *
   * @param segmentGenerator  the walker providing the pattern segments
   * @param currSegments      the segments of this line
   * @param maxCircleSegments the maximum number of segments to represent a circle
   * @return the fit strips and the shapes placed along the line
   */
  @NotNull
  private OrderedPair<LineStrip3D[], FlatShape3D<?>[]> fitWideStyle(@NotNull SegmentWalker segmentGenerator, @NotNull List<Segment> currSegments, int maxCircleSegments)
  {
    // Wide variant: dashes collect into temporary ProtoLine3D objects that are fitted without a
    // style and widened, dots become border pairs, and every element's shape is placed. While
    // closeFit holds (closed line, no gap yet), dashes go into subLine, which is held back; after
    // a gap they go into openSubLine, flushed at each gap or at the line's end.
    final Collection<LineStrip3D> result = new ArrayList<LineStrip3D>(vertices.size());
    final Collection<FlatShape3D<?>> shapes = new LinkedList<FlatShape3D<?>>();

    boolean closeFit = isClosed();
    ProtoLine3D subLine = null;
    ProtoLine3D openSubLine = null;
    Iterator<Segment> segmentIterator = currSegments.iterator();
    Segment segment = segmentIterator.next();
    double pos = 0.0;
    while (segmentGenerator.hasMoreSegments() && segment != null)
    {
      final SegmentWalker.SegmentInfo segmentInfo = segmentGenerator.nextSegment();

      double next = segmentInfo.getLength();
      final double segmentScaling = segment.getSegmentScaling();
      if (next == 0) // dot: single point
      {
        // A dot on a wide line is the pair of border points at pos, stored as a wide strip.
        result.add(new LineStrip3D(segment.getWidePoints(pos), true, false));

      }
      else if (next > 0) // dash
      {
        final ProtoLine3D currentLine;
        if (closeFit)
        {
          subLine = currentLine = new ProtoLine3D();
        }
        else if (openSubLine == null)
        {
          openSubLine = currentLine = new ProtoLine3D();
        }
        else
        {
          currentLine = openSubLine;
        }
        while (segment.getLength() - pos < next)
        {
          currentLine.addVertex(segment.getWideVertex(pos));
          next -= segment.getLength() - pos;
          pos = 0.0;
          if (segmentIterator.hasNext())
          {
            segment = segmentIterator.next();
          }
          else
          {
            currentLine.addVertex(segment.getWideVertex(segment.getLength()));
            if (openSubLine != null)
            {
              // Running off the line's end flushes the open sub-line immediately as widened
              // strips.
              openSubLine.fitLineStyle(null, maxCircleSegments);
              for (LineStrip3D fitStrip : openSubLine.getFitStrips())
              {
                fitStrip.makeWide();
                result.add(fitStrip);
              }
              openSubLine = null;
            }
            segment = null;
            break;
          }
        }
        if (next > 0 && segment != null) // segment may have become null if we ran off the end of the ProtoLine in the scan above
        {
          final WideVertex[] vertices = segment.getWideVertices(pos, pos + next);
          pos += next;

          currentLine.addVertex(vertices[0]);
          currentLine.addVertex(vertices[1]);
        }
      }
      else // next < 0: gap, possibly with a shape
      {
        // The first gap ends closed-line handling, so later dashes accumulate in openSubLine.
        closeFit = false;

        if (openSubLine != null)
        {
          openSubLine.fitLineStyle(null, maxCircleSegments);
          for (LineStrip3D fitStrip : openSubLine.getFitStrips())
          {
            fitStrip.makeWide();
            result.add(fitStrip);
          }
          openSubLine = null;
        }

        next *= -1.0;

        while (segment.getLength() - pos < next)
        {
          next -= segment.getLength() - pos;
          pos = 0;
          if (segmentIterator.hasNext())
          {
            segment = segmentIterator.next();
          }
          else
          {
            segment = null;
            break;
          }
        }
        if (next > 0 && segment != null)
        {
          pos += next;
        }
      }

      // Unlike the narrow fit, this runs for every pattern element, placing its shape rotated
      // about z by the flat segment direction, e.g. direction (0,1) gives a rotation of π/2.
      final FlatShape3D<?> segmentShape = segmentInfo.getShape();
      if (segmentShape != null)
      {
        Point3D position;
        Vector2D dir;
        if (segment == null)
        {
          final Segment outerSegment = currSegments.get(currSegments.size() - 1);
          position = outerSegment.end;
          dir = outerSegment.getFlatNormalizedDir();
        }
        else
        {
          position = segment.getPoint(pos);
          dir = segment.getFlatNormalizedDir();
        }
        shapes.add(segmentShape.getTransformed(
            TrafoUtil.createTranslation3D(position).mult(TrafoUtil.createScaling3D(segmentScaling)).mult(
                TrafoUtil.createZRotation3D(Math.atan2(dir.y, dir.x)))));
      }
    }

    // The held-back first dash of a closed line is appended after the last open dash so the two
    // join across the start point.
    if (openSubLine == null)
    {
      openSubLine = subLine;
    }
    else if (subLine != null)
    {
      for (WideVertex vertex : subLine.vertices)
      {
        openSubLine.addVertex(vertex);
      }
    }

    if (openSubLine != null && !openSubLine.vertices.isEmpty())
    {
      openSubLine.fitLineStyle(null, maxCircleSegments);
      for (LineStrip3D strip : openSubLine.getFitStrips())
      {
        strip.makeWide();
        result.add(strip);
      }
    }

    // A remaining zero-length element adds a final border pair at the last segment's end, giving
    // the closing dot.
    if (segmentGenerator.hasMoreSegments())
    {
      final SegmentWalker.SegmentInfo segmentInfo = segmentGenerator.nextSegment();
      final double length = segmentInfo.getLength();
      final boolean handleCircle = length == 0;
      if (handleCircle)
      {
        final Segment rearSegment = currSegments.get(currSegments.size() - 1);
        result.add(new LineStrip3D(rearSegment.getWideNormalEnd(), true, false));
      }
    }

    return OrderedPair.create(result.toArray(EMPTY_LINE_STRIP_ARRAY), shapes.toArray(EMPTY_FIT_SHAPES));
  }

  @Override
  public boolean isClosed()
  {
    return closed;
  }

  @Override
  public boolean hasWidth()
  {
    return hasWidth;
  }

  @Override
  public boolean isNonContinouus()
  {
    return nonContinouus;
  }

  @Override
  @Nullable
  public LineStrip3D[] getFitStrips()
  {
    return fitStrips;
  }

  @Override
  @Nullable
  public FlatShape3D<?>[] getFitShapes()
  {
    return fitShapes;
  }

  public static ProtoLine3D createProtoLine(@NotNull Vertex3D[] vertices, boolean closed)
  {
    return createProtoLine(vertices, closed, DEFAULT_CIRCLE_SEGMENTS);
  }

  public static ProtoLine3D createProtoLine(@NotNull List<? extends Vertex3D> vertices, boolean closed)
  {
    return createProtoLine(vertices, closed, DEFAULT_CIRCLE_SEGMENTS);
  }

  public static ProtoLine3D createProtoLine(@NotNull Vertex3D[] vertices, boolean closed, int nrCircleSegments)
  {
    return createProtoLine(Types.asList(vertices), closed, nrCircleSegments);
  }

  /**
   * Bulged vertices become arcs to the next vertex (the first one again when closed); the arc's
   * end point is left to the next vertex or to close(). Only the first arc point lacks the inner
   * flag, so splitting in fitLineStyle treats a whole arc as one piece.
   */
  public static ProtoLine3D createProtoLine(@NotNull List<? extends Vertex3D> vertices, boolean closed, int nrCircleSegments)
  {
    ProtoLine3D result = new ProtoLine3D();

    for (int index = 0; index < vertices.size(); index++)
    {
      Vertex3D vertex = vertices.get(index);
      Vertex3D nextVertex = index < vertices.size() - 1 ? vertices.get(index + 1) : (closed ? vertices.get(0) : null);
      if (vertex.getBulge() != 0.0 && nextVertex != null)
      {
        Point2D circleCenter = new Point2D();
        // The included angle is four times atan(bulge); bulge 1 gives π, a semicircle.
        double bulgeAngle = 4 * Math.atan(vertex.getBulge());
        Vector2D directVert = new Vector2D(nextVertex.minus(vertex));

        double directLength = directVert.length();
        // A zero chord adds nothing for this vertex, since the next vertex coincides with it.
        if (directLength != 0)
        {
          directVert.scale(1 / directLength);

          // Signed radius from the chord: with vertex (0,0), next (2,0) and bulge 1, the chord 2
          // gives radius 1 and centre offset 1 - 1·2/2 = 0, so the centre is (1,0).
          double radius = directLength / (2 * Math.sin(bulgeAngle / 2));

          circleCenter.x = (vertex.getX() + nextVertex.getX()) / 2 - (radius - vertex.getBulge() * directLength / 2) * directVert.getY();
          circleCenter.y = (vertex.getY() + nextVertex.getY()) / 2 + (radius - vertex.getBulge() * directLength / 2) * directVert.getX();

          // nrCircleSegments sets the count per half turn, scaled by the arc's angle: a quarter
          // arc with 16 gives ceil(16·0.5) = 8.
          int nrCircleSegm = (int) Math.ceil(nrCircleSegments * Math.abs(bulgeAngle) / Math.PI);
          double sOffs = Math.atan2(vertex.getY() - circleCenter.y, vertex.getX() - circleCenter.x);
          double deltaOffs = bulgeAngle / nrCircleSegm;

          // The sign was needed for the centre; points are generated with the magnitude while the
          // sign of deltaOffs sets the direction of travel.
          if (radius < 0.0)
          {
            radius = -radius;
          }

          double startWidth = vertex.getStartWidth();
          double endWidth = vertex.getEndWidth();

          double deltaZ = (nextVertex.getZ() - vertex.getZ()) / nrCircleSegm;
          double deltaWidth = (endWidth - startWidth) / nrCircleSegm;

          // z and width are interpolated linearly across the sub-segments, each point carrying the
          // arc centre for radial width offsets.
          for (int i = 0; i < nrCircleSegm; i++)
          {
            WideVertex newVertex = new WideVertex(circleCenter.x + radius * Math.cos(sOffs),
                circleCenter.y + radius * Math.sin(sOffs),
                vertex.getZ() + i * deltaZ,
                startWidth + i * deltaWidth,
                startWidth + (i + 1) * deltaWidth,
                circleCenter);
            if (i > 0) // first one is joint with previous one; no need to clutter our shapes array with joined shapes
            {
              newVertex.setInnerSegment();
            }
            result.addVertex(newVertex);
            sOffs += deltaOffs;
          }
        }
      }
      else
      {
        // Straight vertices, and a bulged last vertex of an open line, are copied with zero
        // widths.
        result.addVertex(new WideVertex(vertex));
      }
    }
    if (closed)
    {
      result.close();
    }
    return result;
  }

  /**
   * This method constructs a 3D line according to the provided accuracy, making assumptions about
   * what maximum bulge heights and extent the path may have.
   *
   * @param vertices the vertices to initialize the line with
   * @param closed if set, the line will be closed
   * @param accuracy the accuracy which is assumed to be sufficient for arc approximation
   * @return a proto line
   */
  @NotNull
  public static ProtoLine3D createProtoLine(@NotNull Vertex3D[] vertices, boolean closed, @NotNull Accuracy accuracy)
  {
    return createProtoLine(Types.asList(vertices), closed, accuracy);
  }

  /**
   * This method constructs a 3D line according to the provided accuracy, making assumptions about
   * what maximum bulge heights and extent the path may have.
   * For non-absolute accuracies the epsilon is derived from the extent of the vertices'
   * bounding box and the maximum bulge height.
   *
   * @param vertices the vertices to initialize the line with
   * @param closed if set, the line will be closed
   * @param accuracy the accuracy which is assumed to be sufficient for arc approximation
   * @return a proto line, empty if the vertices have no valid bounds
   */
  @NotNull
  public static ProtoLine3D createProtoLine(@NotNull List<? extends Vertex3D> vertices, boolean closed, @NotNull Accuracy accuracy)
  {
    // An absolute accuracy gives epsilon directly; otherwise it is scaled by the larger of the
    // maximum bulge height and the extent of the vertices' bounding box.
    double maxEpsilon;
    if (accuracy.isAbsolute())
    {
      maxEpsilon = accuracy.getEpsilon();
    }
    else
    {
      VariableBounds3D bounds = new BoundingBox3D();
      double maxBulge = 0.0;
      Vertex3D lastVertex = null;
      for (Vertex3D vertex : vertices)
      {
        bounds.add(vertex);
        if (lastVertex != null)
        {
          double vtxBulge = lastVertex.getBulge();
          if (vtxBulge != 0.0)
          {
            double dist = vertex.minus(lastVertex).length();
            maxBulge = Math.max(maxBulge, ProtoLine2D.calcBulgeHeight(vtxBulge, dist));
          }
        }
        lastVertex = vertex;
      }
      // The closing edge's bulge counts only for closed lines.
      if (closed && lastVertex != null)
      {
        double vtxBulge = lastVertex.getBulge();
        if (vtxBulge != 0.0)
        {
          double dist = vertices.get(0).minus(lastVertex).length();
          maxBulge = Math.max(maxBulge, ProtoLine2D.calcBulgeHeight(vtxBulge, dist));
        }
      }
      // Invalid bounds yield an empty line rather than a division by an undefined extent.
      if (!bounds.isValid())
      {
        return new ProtoLine3D();
      }
      maxEpsilon = accuracy.getEpsilon(Math.max(maxBulge, bounds.getExtent().length()));
    }

    ProtoLine3D result = new ProtoLine3D();

    for (int index = 0, vertexSize = vertices.size(); index < vertexSize; index++)
    {
      Vertex3D vertex = vertices.get(index);
      Vertex3D nextVertex = index < vertexSize - 1 ? vertices.get(index + 1) : (closed ? vertices.get(0) : null);
      if (vertex.getBulge() != 0.0 && nextVertex != null)
      {
        Point2D circleCenter = new Point2D();
        double bulgeAngle = 4 * Math.atan(vertex.getBulge());
        Vector2D directVert = new Vector2D(nextVertex.minus(vertex));

        double directLength = directVert.length();
        if (directLength != 0.0)
        {
          directVert.scale(1 / directLength);

          double radius = directLength / (2 * Math.sin(bulgeAngle / 2));

          circleCenter.x = (vertex.getX() + nextVertex.getX()) / 2 - (radius - vertex.getBulge() * directLength / 2) * directVert.getY();
          circleCenter.y = (vertex.getY() + nextVertex.getY()) / 2 + (radius - vertex.getBulge() * directLength / 2) * directVert.getX();

          {
            int nrCircleSegm;
            {
              // acos(1 − ε/r) is half the angle step whose chord deviates from the arc by ε
              // (sagitta r(1 − cos(θ/2))). Example: ε/r = 0.01 gives acos(0.99) ≈ 0.1415 and
              // ceil(π/0.1415) = 23.
              final double angle = 1.0 - maxEpsilon / Math.abs(radius);
              if (angle > 0.0 && angle < 1.0)
              {
                nrCircleSegm = (int) Math.ceil(Math.PI / Math.acos(angle));
                nrCircleSegm = Math.max(8, nrCircleSegm);
              }
              else
              {
                // ε at least as large as the radius yields 8; an angle of 1 or more means a zero
                // or negative epsilon and is capped at 4096.
                if (angle <= 0.0)
                {
                  nrCircleSegm = 8;
                }
                else
                {
                  Debug.warn("Zero accuracy not possible for arc approximation!");
                  // cap at max safety level
                  nrCircleSegm = 4096;
                }
              }
            }

            // Scaled by the arc's share of a half turn with at least two sub-segments; 23 for a
            // quarter arc gives 12.
            nrCircleSegm = Math.max(2, (int) Math.ceil(nrCircleSegm * Math.abs(bulgeAngle) / Math.PI));

            double sOffs = Math.atan2(vertex.getY() - circleCenter.y, vertex.getX() - circleCenter.x);
            double deltaOffs = bulgeAngle / nrCircleSegm;

            if (radius < 0.0)
            {
              radius = -radius;
            }

            double startWidth = vertex.getStartWidth();
            double endWidth = vertex.getEndWidth();

            double deltaZ = (nextVertex.getZ() - vertex.getZ()) / nrCircleSegm;
            double deltaWidth = (endWidth - startWidth) / nrCircleSegm;

            for (int i = 0; i < nrCircleSegm; i++)
            {
              WideVertex newVertex = new WideVertex(circleCenter.x + radius * Math.cos(sOffs),
                  circleCenter.y + radius * Math.sin(sOffs),
                  vertex.getZ() + i * deltaZ,
                  startWidth + i * deltaWidth,
                  startWidth + (i + 1) * deltaWidth,
                  circleCenter);
              if (i > 0) // first one is joint with previous one; no need to clutter our shapes array with joined shapes
              {
                newVertex.setInnerSegment();
              }
              result.addVertex(newVertex);
              sOffs += deltaOffs;
            }
          }
        }
      }
      else
      {
        result.addVertex(new WideVertex(vertex));
      }
    }
    if (closed)
    {
      result.close();
    }
    return result;
  }


  /**
   * A read-only view of the live list, so later additions show up in it.
   */
  @NotNull
  public List<IPoint3D> getOriginalPoints()
  {
    return Collections.unmodifiableList(vertices);
  }

  @Override
  @NotNull
  public List<IPoint3D> getOriginalPoints(@NotNull Transformation3D trafo)
  {
    // An identity transformation returns a view of the stored vertices; otherwise each vertex is
    // transformed into a new list.
    List<IPoint3D> result = new ArrayList<IPoint3D>(vertices.size());
    if (trafo.isIdentity())
    {
      return Collections.unmodifiableList(vertices);
    }
    for (WideVertex vertex : vertices)
    {
      result.add(trafo.mult(vertex));
    }
    return result;
  }

  @Override
  public int getNrVertices()
  {
    return vertices.size();
  }

  @NotNull
  public Collection<WideVertex> getVertices()
  {
    return Collections.unmodifiableCollection(vertices);
  }

  /**
   * Refits without a style first, replacing any styled fitStrips and fitShapes this line had.
   */
  @Override
  public void addContinuousBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo)
  {
    fitLineStyle(null, DEFAULT_CIRCLE_SEGMENTS);
    addFitStripBounds(bounds, trafo);
  }

  /**
   * Strips and shapes from the last fit are added after transformation by trafo; nothing is added
   * before the first fit.
   */
  @Override
  public void addFitStripBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo)
  {
    if (this.fitStrips != null)
    {
      for (LineStrip3D lineStrip : this.fitStrips)
      {
        lineStrip.addBounds(bounds, trafo);
      }
    }
    if (this.fitShapes != null)
    {
      for (FlatShape3D<?> shape : this.fitShapes)
      {
        bounds.add(shape.getTransformed(trafo).getApproximateBounds());
      }
    }
  }

  /**
   * Rebuilds the line from copies with zeroed widths but kept arc centres, so the copy has its own
   * direction links.
   */
  @Override
  @NotNull
  public ProtoLine toNonWide()
  {
    ProtoLine3D result = new ProtoLine3D(vertices.size());
    for (WideVertex vertex : vertices)
    {
      result.addVertex(vertex.toNonWide());
    }
    if (closed)
    {
      result.close();
    }
    return result;
  }

  /**
   * A strip of points resulting from fitting a proto line.
   */
  public static class LineStrip3D implements ProtoLine.LineStrip
  {
    /**
     * Replaced by makeWide and rewritten in place by transformBy, so it is not final.
     */
    @NotNull private List<IPoint3D> points;
    private boolean wide;
    private final boolean closed;

    /**
     * @param pPoints  contains the points
     * @param pWide    indicates a wide line
     * @param closed   indicates a closed strip
     */
    public LineStrip3D(@NotNull List<IPoint3D> pPoints, boolean pWide, boolean closed)
    {
      points = pPoints;
      wide = pWide;
      this.closed = closed;
    }

    public LineStrip3D(@NotNull IPoint3D[] pPoints, boolean pWide, boolean closed)
    {
      this(pPoints, pPoints.length, pWide, closed);
    }

    /**
     * Uses only the first nrElements entries, which lets createContinuousStrip pass its reused
     * work array along with the current fill count.
     */
    LineStrip3D(@NotNull IPoint3D[] pPoints, int nrElements, boolean pWide, boolean closed)
    {
      this(Types.map(new ArrayList<IPoint3D>(nrElements), Types.asList(pPoints, nrElements), IPoint3D.COPIER), pWide, closed);
    }

    @NotNull
    public List<IPoint3D> getPoints()
    {
      return Collections.unmodifiableList(points);
    }

    @Override
    @Nullable
    public Pair<Shape> getShapes(@NotNull Transformation3D trafo)
    {
      return null;
    }

    /**
     * The identity case wraps the read-only point view; otherwise transformed points fill a new
     * polyline.
     */
    @Override
    @NotNull
    public ListPolyline3D getPoints(@NotNull Transformation3D trafo)
    {
      if (trafo.isIdentity())
      {
        return new ListPolyline3D(getPoints(), isClosed());
      }
      else
      {
        ListPolyline3D result = new ListPolyline3D(points.size(), isClosed());
        for (IPoint3D point : points)
        {
          result.add(trafo.mult(point));
        }
        return result;
      }
    }

    @Override
    public boolean isWide()
    {
      return wide;
    }

    @Override
    public boolean isClosed()
    {
      return closed;
    }

    /**
     * Turns a narrow strip into a wide one whose left and right borders coincide by doubling every
     * point, e.g. [a,b] becomes [a,a,b,b]; calling it again changes nothing.
     */
    void makeWide()
    {
      if (!wide)
      {
        wide = true;

        final List<IPoint3D> wideResult = new ArrayList<IPoint3D>(2 * points.size());
        for (IPoint3D point : points)
        {
          wideResult.add(point);
          wideResult.add(point);
        }
        points = wideResult;
      }
    }

    /**
     * Mutates this strip's points in place and returns the same object.
     */
    @Override
    @NotNull
    public ProtoLine.LineStrip transformBy(@NotNull Transformation3D uniResize)
    {
      for (ListIterator<IPoint3D> iterator = points.listIterator(); iterator.hasNext(); )
      {
        iterator.set(uniResize.mult(iterator.next()));
      }
      return this;
    }

    /**
     * Adds transformed copies to the bounds, leaving the strip's points unchanged.
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D uniResize)
    {
      for (IPoint3D point : points)
      {
        bounds.add(uniResize.mult(point));
      }
    }

  }


  /**
   * A Point3D that carries widths, an optional arc centre, links to its neighbours' direction
   * vectors and an inner-arc flag.
   */
  public static class WideVertex extends Point3D implements Vertex3D
  {
    private static final long serialVersionUID = -5730258313267688449L;
    private final double startWidth;
    private final double endWidth;
    private final IPoint2D center;
    /**
     * Allocated lazily by the first setter call.
     */
    private IVector3D dirs[];                     // 0: previous segment direction, 1: following segment direction
    /**
     * Set for arc points after the first, so splitting never breaks inside an arc.
     */
    private boolean isInnerSegment = false;

    /**
     * Creates a wide 3D vertex
     *
     * @param x          the x-coordinate
     * @param y          the y-coordinate
     * @param z          the z-coordinate
     * @param startWidth start width
     * @param endWidth   end width
     * @param center     the center point of the arc this vertex belongs to, or {@code null}
     */
    public WideVertex(double x, double y, double z, double startWidth, double endWidth, @Nullable IPoint2D center)
    {
      super(x, y, z);
      this.startWidth = startWidth;
      this.endWidth = endWidth;
      this.center = center;
    }

    public WideVertex(double x, double y, double z, double startWidth, double endWidth)
    {
      this(x, y, z, startWidth, endWidth, null);
    }

    public WideVertex(@NotNull IPoint3D p, double startWidth, double endWidth, @Nullable IPoint2D center)
    {
      super(p);
      this.startWidth = startWidth;
      this.endWidth = endWidth;
      this.center = center;
    }

    public WideVertex(@NotNull IPoint3D p, double startWidth, double endWidth)
    {
      this(p, startWidth, endWidth, null);
    }

    public WideVertex(double x, double y, double z)
    {
      this(x, y, z, 0.0, 0.0, null);
    }

    /**
     * Takes only the position; widths are zero and any bulge is dropped.
     */
    public WideVertex(@NotNull Vertex3D vertex)
    {
      this(vertex, 0.0, 0.0, null);
    }

    @Override
    public double getStartWidth()
    {
      return startWidth;
    }

    @Override
    public double getEndWidth()
    {
      return endWidth;
    }

    @Override
    public double getBulge()
    {
      // Arcs are already expanded into chords, so a WideVertex reports no bulge.
      return 0.0;                       // no bulge
    }

    public boolean hasWidth()
    {
      return startWidth != 0.0 || endWidth != 0.0;
    }

    @Nullable
    public IPoint2D getCenter()
    {
      return center;
    }

    public void setPreviousDir(@Nullable IVector3D vector3D)
    {
      if (dirs == null)
      {
        dirs = new Vector3D[2];
      }
      dirs[0] = vector3D;
    }

    public void setFollowingDir(@Nullable IVector3D vector3D)
    {
      if (dirs == null)
      {
        dirs = new Vector3D[2];
      }
      dirs[1] = vector3D;
    }

    @Nullable
    public IVector3D getPreviousDir()
    {
      return dirs == null ? null : dirs[0];
    }

    @Nullable
    public IVector3D getFollowingDir()
    {
      return dirs == null ? null : dirs[1];
    }

    public boolean isInnerSegment()
    {
      return isInnerSegment;
    }

    public void setInnerSegment()
    {
      isInnerSegment = true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
      return super.clone();
    }

    /**
     * Falls back to returning this instance if cloning is refused.
     */
    @Override
    @NotNull
    public WideVertex getClone()
    {
      try
      {
        return (WideVertex) clone();
      }
      catch (CloneNotSupportedException e)
      {
        Debug.error("Can't happen ;-)");
      }
      return this;
    }

    /**
     * Keeps position and arc centre but not the widths, direction links or inner flag.
     */
    @NotNull
    public WideVertex toNonWide()
    {
      return new WideVertex(this, 0.0, 0.0, center);
    }
  }

}
