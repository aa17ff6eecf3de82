/*
 * Collects 2D vertices that carry start and end widths into a polyline. Bulge arcs are tessellated
 * into runs of vertices, and the result becomes line strips and placed symbol shapes for a line
 * style. Callers add vertices, directly or through the createProtoLine factories, and may then
 * call close, which forbids further vertices; fitLineStyle must run before getFitStrips,
 * getFitShapes or getShapes are read. Adding a vertex links it to its predecessor through
 * direction vectors, which the private Segment class later reads to measure lengths, offset the
 * width and interpolate points. Solid styles yield one or a few strips, while dashed styles are
 * walked by a SegmentWalker that consumes dash, dot and gap lengths along the segments and places
 * symbols; wide strips store their points as pairs across the line, which LineStrip2D turns into
 * outline and edge shapes.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.FlatShape3D;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.ListPolyline3D;
import de.torrino.geom.PolylineShape;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import static de.torrino.generics.Types.asList;
import static de.torrino.generics.Types.map;
import static de.torrino.generics.Types.notNull;
import static de.torrino.trafo.TrafoUtil.createScaling3D;
import static de.torrino.trafo.TrafoUtil.createTranslation3D;
import static de.torrino.trafo.TrafoUtil.createZRotation3D;

/**
 * Proto-type for lines in 2D.
 */
public class ProtoLine2D implements ProtoLine
{
  /**
   * A polyline vertex. It holds the width at the start and end of the step that leaves it, an
   * optional arc center for vertices produced from a bulge, and the direction vectors to its
   * neighbours, which ProtoLine2D fills in as vertices are added.
   */
  public static class WideVertex extends Point2D implements Vertex2D
  {
    private static final long serialVersionUID = -5730258313267688449L;

    private final double    startWidth;
    private final double    endWidth;
    private final IPoint2D  center;
    /**
     * Full-length vectors from the previous vertex and to the following one, not unit vectors.
     * addVertex and close set them, and Segment uses the following one to place points, so a
     * vertex that never got a successor cannot start a Segment.
     */
    private IVector2D prevDir;
    private IVector2D nextDir;

    /**
     * Set on every tessellated arc vertex after the first one of its arc, so the splitting mode of
     * fitLineStyle keeps an arc together as one piece instead of cutting it at each vertex.
     */
    private boolean isInnerSegment = false;

    public WideVertex(final double x, final double y, final double startWidth, final double endWidth, @Nullable final IPoint2D center)
    {
      super(x, y);
      this.startWidth = startWidth;
      this.endWidth   = endWidth;
      this.center     = center;
    }

    public WideVertex(final double x, final double y, final double startWidth, final double endWidth)
    {
      this(x, y, startWidth, endWidth, null);
    }

    public WideVertex(@NotNull final IPoint2D other, final double startWidth, final double endWidth, @Nullable final IPoint2D center)
    {
      super(other);
      this.startWidth = startWidth;
      this.endWidth   = endWidth;
      this.center     = center;
    }

    public WideVertex(@NotNull final IPoint2D other, final double startWidth, final double endWidth)
    {
      this(other, startWidth, endWidth, null);
    }

    public WideVertex(final double x, final double y)
    {
      this(x, y, 0, 0, null);
    }

    /**
     * Copies position and widths only. No center is kept and the bulge of the source is lost,
     * since getBulge of a WideVertex returns 0; the createProtoLine factories use it for vertices
     * whose bulge is not turned into an arc.
     */
    public WideVertex(@NotNull final Vertex2D other)
    {
      this(other, other.getStartWidth(), other.getEndWidth(), null);
    }

    @Override
    public double getStartWidth()
    {
      return this.startWidth;
    }

    @Override
    public double getEndWidth()
    {
      return this.endWidth;
    }

    /**
     * A WideVertex always stands for a straight piece; an arc survives only in the tessellated
     * positions and the optional center.
     */
    @Override
    public double getBulge()
    {
      return 0;
    }

    public boolean hasWidth()
    {
      return this.startWidth != 0 || this.endWidth != 0;
    }

    @Nullable
    public IPoint2D getCenter()
    {
      return this.center;
    }

    public void setPreviousDir(@Nullable final IVector2D prevDir)
    {
      this.prevDir = prevDir;
    }

    public void setFollowingDir(@Nullable final IVector2D nextDir)
    {
      this.nextDir = nextDir;
    }

    @Nullable
    public IVector2D getPreviousDir()
    {
      return this.prevDir;
    }

    @Nullable
    public IVector2D getFollowingDir()
    {
      return this.nextDir;
    }

    public boolean isInnerSegment()
    {
      return this.isInnerSegment;
    }

    public void setInnerSegment()
    {
      this.isInnerSegment = true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
      return super.clone();
    }

    /**
     * Copies through the inherited clone. If that throws CloneNotSupportedException, the error is
     * logged and this same vertex is returned, so callers may get a shared instance back.
     */
    @NotNull
    public WideVertex getClone()
    {
      final WideVertex clone;
      try
      {
        clone = (WideVertex) this.clone();
      }
      catch (CloneNotSupportedException e)
      {
        Debug.error("Can't happen ;-)");
        return this;
      }
      return clone;
    }

    /**
     * Makes a new vertex at the same place with both widths 0 and the same center. Direction
     * vectors and the inner-segment flag are not carried over, so they are set again only when the
     * vertex is added to a line.
     */
    @NotNull
    public WideVertex toNonWide()
    {
      return new WideVertex(this, 0, 0, this.center);
    }
  }

  /**
   * Shared zero-length arrays, used as toArray type templates and as empty results.
   */
  private static final FlatShape3D<?>[] EMPTY_FIT_SHAPES = new FlatShape3D[0];
  private static final LineStrip2D[] EMPTY_LINE_STRIP_ARRAY = new LineStrip2D[0];
  private static final IPoint2D[] EMPTY_POINT_ARRAY = new IPoint2D[0];
  private static final WideVertex[] EMPTY_WIDE_VERTEX_ARRAY = new WideVertex[0];

  /**
   * Vertices in insertion order; consecutive duplicates never get in, because addVertex drops
   * zero-length steps.
   */
  @NotNull
  private final List<WideVertex> vertices;

  /**
   * Once true, addVertex throws; only close sets it.
   */
  private boolean    closed           = false;
  /**
   * Set by fitLineStyle when the result is dashed or split; getShapes then keeps every strip as
   * its own shape instead of merging them.
   */
  private boolean    nonContinouus    = false;
  /**
   * Set when any vertex passed to addVertex had a nonzero width, even one later dropped as a
   * duplicate; the public hasWidth also demands a nonzero length.
   */
  private boolean    hasWidth         = false;
  /**
   * Sum of untransformed step lengths, including the closing step once close has run.
   */
  private double     length           = 0;
  /**
   * The most recently kept vertex, whose following direction the next addVertex sets.
   */
  private WideVertex lastVertex       = null;
  /**
   * Strips from the last fitLineStyle; null until it has run at least once.
   */
  private LineStrip2D[] fitStrips;
  /**
   * Placed symbols from the last fit; reset to empty at the start of every fit and left empty when
   * no symbols were placed.
   */
  private FlatShape3D<?>[] fitShapes;

  /**
   * Box of the vertex positions alone, ignoring widths; fitLineStyle derives its intersection
   * tolerance from its extent.
   */
  private VariableBounds2D nakedBounds = new BoundingBox2D();

  public ProtoLine2D()
  {
    vertices = new LinkedList<WideVertex>();
  }

  /**
   * Uses an array list sized for the expected vertex count instead of the linked list of the
   * default constructor.
   */
  public ProtoLine2D(final int nrVerticesEstimate)
  {
    vertices = new ArrayList<WideVertex>(nrVerticesEstimate);
  }

  @Override
  public boolean isEmpty()
  {
    return vertices.isEmpty();
  }

  public void addVertex(@NotNull final IPoint2D point)
  {
    addVertex(point.getX(), point.getY());
  }

  public void addVertex(@NotNull final IPoint2D point, double start, double end)
  {
    addVertex(point, start, end, null);
  }

  public void addVertex(@NotNull final IPoint2D point, double start, double end, @Nullable IPoint2D centerPoint)
  {
    addVertex(point.getX(), point.getY(), start, end, centerPoint);
  }

  public void addVertex(final double x, final double y)
  {
    addVertex(new WideVertex(x, y));
  }

  public void addVertex(final double x, final double y, double start, double end, @Nullable IPoint2D centerPoint)
  {
    addVertex(new WideVertex(x, y, start, end, centerPoint));
  }

  public void addVertex(final double x, final double y, final double start, final double end)
  {
    addVertex(new WideVertex(x, y, start, end));
  }

  /**
   * Central append path for all public overloads, and it throws once the line is closed. A vertex
   * at the same position as the last kept one is dropped, so every stored step has nonzero length
   * and each Segment gets a usable direction. Otherwise the step vector becomes the following
   * direction of the old last vertex and the previous direction of the new one, the length grows,
   * and the bounds take in the point.
   */
  private void addVertex(@NotNull WideVertex vertex)
  {
    if (closed)
    {
      throw new RuntimeException("Not allowed to add vertex to closed line.");
    }
    // Checked before the duplicate test, so a dropped vertex with width still marks the line as
    // wide.
    if (vertex.startWidth != 0 || vertex.endWidth != 0)
    {
      hasWidth = true;
    }

    if (lastVertex != null)
    {
      final Vector2D dir = vertex.minus(lastVertex);
      final double len = dir.length();
      // Example: adding (1,2) right after (1,2) returns here, and neither the length nor the
      // vertex list changes.
      if (len == 0)
      {
        return;
      }
      this.length += len;
      lastVertex.setFollowingDir(dir);
      vertex.setPreviousDir(dir);
    }
    this.lastVertex = vertex;
    vertices.add(vertex);
    nakedBounds.add(vertex);
  }

  /**
   * Links the last vertex back to the first, so the closing step becomes a segment in getSegments.
   * Repeated calls do nothing, and with zero or one vertex only the flag is set.
   */
  public void close()
  {
    if (!closed)
    {
      closed = true;
      if (vertices.size() > 1)
      {
        final WideVertex first = vertices.get(0);
        Vector2D dir = first.minus(lastVertex);
        length += dir.length();
        // Reached only when the whole closed path has zero length; then the last vertex is dropped
        // and the closing direction is recomputed from the new last vertex.
        if (length == 0)
        {
          vertices.remove(vertices.size() - 1);
          lastVertex = vertices.get(vertices.size() - 1);
          dir = first.minus(lastVertex);
        }
        // When the last vertex equals the first, this stores a zero vector; getSegments then skips
        // the closing segment because the two vertices are equal.
        lastVertex.setFollowingDir(dir);
        first.setPreviousDir(dir);
      }
    }
  }

  /**
   * Untransformed length, unlike the matrix-measured total that fitLineStyle hands to the line
   * style.
   */
  public double getLength()
  {
    return length;
  }

  @NotNull
  public Bounds2D getNakedBounds()
  {
    return this.nakedBounds;
  }

  /**
   * @param lineStyle Line style for approximation. May be <code>null</code> (means plain line).
   * @param nrCircleSegments Number of circle segments. This is not a maximum value which is never exceeded,
   *                         it is merely a base value for the scaling of a line style.
   */
  public void fitLineStyle(@Nullable final LineStyle lineStyle, final int nrCircleSegments)
  {
    fitLineStyle(lineStyle, null, nrCircleSegments, false);
  }

  /**
   * @param lineStyle Line style for approximation. May be <code>null</code> (means plain line).
   * @param nrCircleSegments Number of circle segments. This is not a maximum value which is never exceeded,
   *                         it is merely a base value for the scaling of a line style.
   */
  public void fitLineStyle(@Nullable final LineStyle lineStyle, @Nullable final Transformation3D transformation, final int nrCircleSegments)
  {
    fitLineStyle(lineStyle, transformation, nrCircleSegments, false);
  }

  /**
   * @param lineStyle Line style for approximation. May be <code>null</code> (means plain line).
   * @param nrCircleSegments Number of circle segments. This is not a maximum value which is never exceeded,
   *                         it is merely a base value for the scaling of a line style.
   */
  public void fitLineStyle(@Nullable final LineStyle lineStyle, @Nullable final Transformation3D transformation, final int nrCircleSegments, final boolean splitPolyline)
  {
    // Reset first so results of an earlier fit never mix with this one; every path below also
    // overwrites fitStrips.
    fitShapes = EMPTY_FIT_SHAPES;
    if (vertices.size() > 1)
    {
      // Determinant threshold for miter intersections, scaled by the squared diagonal so it
      // follows the drawing size. A diagonal of 100 gives 1e-16 * 10000 = 1e-12.
      final double abs = 1e-8 * 1e-8 * nakedBounds.getExtent().lengthSquared();
      // Splitting mode cuts the line at every vertex not flagged as inner, so each straight step
      // and each tessellated arc becomes its own ProtoLine2D. Each piece is fitted separately,
      // which restarts the style pattern per piece, and the results are concatenated.
      if (lineStyle != null && !lineStyle.isContinuous() && splitPolyline)
      {
        final Collection<ProtoLine2D> segments = new LinkedList<ProtoLine2D>();
        // first, split the line style into polylines
        {
          ProtoLine2D currentLine = null;
          for (final WideVertex vertex : vertices)
          {
            if (currentLine == null)
            {
              currentLine = new ProtoLine2D();
              currentLine.addVertex(vertex, vertex.getStartWidth(), vertex.getEndWidth(), vertex.getCenter());
            }
            else
            {
              currentLine.addVertex(vertex, vertex.getStartWidth(), vertex.getEndWidth(), vertex.getCenter());
              // The vertex ends the current piece and also starts the next one, so adjacent pieces
              // share it.
              if (!vertex.isInnerSegment())
              {
                segments.add(currentLine);
                currentLine = new ProtoLine2D();
                currentLine.addVertex(vertex, vertex.getStartWidth(), vertex.getEndWidth(), vertex.getCenter());
              }
            }
          }
          // On a closed line the last piece is completed back to the first vertex and kept only if
          // that step had length. On an open line the final one-vertex piece is dropped.
          if (closed && currentLine != null)
          {
            final WideVertex first = vertices.get(0);
            currentLine.addVertex(first, first.getStartWidth(), first.getEndWidth(), first.getCenter());
            if (currentLine.length > 0)
            {
              segments.add(currentLine);
            }
          }
        }
        // now create line strips
        {
          final Collection<LineStrip2D> lineStrips = new LinkedList<LineStrip2D>();
          final Collection<FlatShape3D<?>> shapes = new LinkedList<FlatShape3D<?>>();
          for (ProtoLine2D protoLine2D : segments)
          {
            // Fitted with splitting off, so the recursion stops after one level.
            protoLine2D.fitLineStyle(lineStyle, transformation, nrCircleSegments, false);
            final List<LineStrip2D> asList = asList(notNull(protoLine2D.getFitStrips(), EMPTY_LINE_STRIP_ARRAY));
            final List<FlatShape3D<?>> asList2 = asList(notNull(protoLine2D.getFitShapes(), EMPTY_FIT_SHAPES));
            lineStrips.addAll(asList);
            shapes.addAll(asList2);
          }
          nonContinouus = true;
          fitStrips = lineStrips.toArray(EMPTY_LINE_STRIP_ARRAY);
          // Shapes are taken over only when at least one strip exists; otherwise fitShapes stays
          // empty.
          if (!lineStrips.isEmpty())
          {
            fitShapes = shapes.toArray(EMPTY_FIT_SHAPES);
          }
        }
      }
      else
      {
        // Segment lengths are measured through the matrix of the transformation, so the style and
        // its walker work in transformed units while points stay in line coordinates.
        final List<Segment> segments = getSegments(new Matrix3X3(transformation));
        final double length = getLength(segments);

        // Total measured length and closedness let the style lay out its pattern; a null walker or
        // a continuous style means a solid line.
        final SegmentWalker segmentWalker = lineStyle == null ? null : lineStyle.extendedSegments(length, closed, nrCircleSegments);

        if (segmentWalker == null || lineStyle.isContinuous())
        {
          nonContinouus = false;
          if (hasWidth)
          {
            // Wide solid lines become strips of point pairs across the line, with mitered joins
            // where possible.
            fitStrips = createContinuousStrip(segments, abs);
          }
          else
          {
            fitStrips = new LineStrip2D[1];
            // Narrow solid lines become one strip through all vertices; a closed line repeats the
            // first vertex at the end and also flags the strip as closed.
            final Point2D[] iPoint2Ds = new Point2D[closed ? vertices.size() + 1 : vertices.size()];
            int i = 0;
            for (final WideVertex vertex : vertices)
            {
              iPoint2Ds[i++] = vertex;
            }
            if (closed && !vertices.isEmpty())
            {
              iPoint2Ds[i] = vertices.get(0);
            }
            fitStrips[0] = new LineStrip2D(iPoint2Ds, false, isClosed());
          }
        }
        else
        {
          // Dashed result: each dash becomes its own strip, and symbols are placed along the path.
          nonContinouus = true;
          final OrderedPair<LineStrip2D[], FlatShape3D<?>[]> result =
              hasWidth ?
                  fitWideStyle(segmentWalker, segments, nrCircleSegments) :
                  fitNarrowStyle(segmentWalker, segments);
          fitStrips = result.first;
          fitShapes = result.second;
        }
      }
    }
    else
    {
      // With fewer than two vertices there is nothing to walk: one vertex gives a one-point strip,
      // none gives no strips, and no shapes are produced.
      if (!vertices.isEmpty())
      {
        fitStrips = new LineStrip2D[1];
        fitStrips[0] = new LineStrip2D(new Point2D[]{vertices.get(0)}, false, false);
      }
      else
      {
        fitStrips = EMPTY_LINE_STRIP_ARRAY;
      }
    }
  }

  /**
   * Adds the matrix-measured lengths, which differ from the length field when the transformation
   * scales.
   */
  private static double getLength(@NotNull final Collection<Segment> segments)
  {
    double length = 0;
    for (final Segment segment : segments)
    {
      length += segment.getLength();
    }
    return length;
  }

  /**
   * Builds the wide outline of a solid line as a sequence of point pairs, one pair per station
   * across the line, with side 0 of every pair on the normal side. At each joint the offset edges
   * of both sides are intersected to get a miter. A width jump at a nearly straight joint gets
   * both pairs, while sharp turns or failed intersections break the strip into a new one. For a
   * closed line the pass starts at the joint between the last and the first segment.
   */
  @NotNull
  private LineStrip2D[] createContinuousStrip(@NotNull final List<Segment> segments, final double abs)
  {
    final Collection<LineStrip2D> result = new LinkedList<LineStrip2D>();
    // Capacity is 4 per segment: an open line adds 2 start points, at most 4 per inner joint and 2
    // end points, so n segments need at most 4n.
    final Point2D[] lines = new Point2D[segments.size() * 4];

    final Point2D[] line1 = new Point2D[4];
    final Point2D[] line2 = new Point2D[4];

    Segment prevSegment;
    int index = 0;
    boolean nativeClosed = isClosed();
    Point2D[] closingPoints = null;
    {
      final Segment currentSegment = segments.get(0);
      // A closed line starts with the wrap-around joint, so no start pair is written; an open line
      // starts with the plain start pair of the first segment.
      if (nativeClosed)
      {
        prevSegment = segments.get(segments.size() - 1);
      }
      else
      {
        prevSegment = null;
        final Point2D[] firstStart = currentSegment.getWideNormalStart();
        lines[index++] = firstStart[0];
        lines[index++] = firstStart[1];
      }
    }

    for (final Segment currentSegment : segments)
    {
      if (prevSegment != null)
      {
        final Point2D[] prevStart = prevSegment.getWideNormalStart();
        final Point2D[] prevEnd   = prevSegment.getWideNormalEnd();
        final Point2D[] nextStart = currentSegment.getWideNormalStart();
        final Point2D[] nextEnd   = currentSegment.getWideNormalEnd();

        // line1 holds the side-0 edge of the previous segment followed by the side-0 edge of the
        // current one, and line2 does the same for side 1. Each is the four-point form that
        // calcIntersection and normalizedCross expect.
        line1[0] = prevStart[0];
        line1[1] = prevEnd[0];
        line1[2] = nextStart[0];
        line1[3] = nextEnd[0];
        line2[0] = prevStart[1];
        line2[1] = prevEnd[1];
        line2[2] = nextStart[1];
        line2[3] = nextEnd[1];

        // A width jump is not mitered when the directions or either pair of offset edges are
        // nearly parallel, as measured against MIN_JUMP_AREA.
        final boolean bad =
            prevSegment.hasWidthJump() &&
              (
                Math.abs(prevSegment.getFlatNormalizedDir().cross(currentSegment.getFlatNormalizedDir())) < MIN_JUMP_AREA ||
                  normalizedCross(line1) < MIN_JUMP_AREA ||
                  normalizedCross(line2) < MIN_JUMP_AREA
              );
        // Emits the end pair of the previous segment and then the start pair of the current one,
        // which draws the step in width inside the same strip.
        if (bad)
        {
          final Point2D ps0 = line1[1];
          final Point2D ps1 = line2[1];
          final Point2D pe0 = line1[2];
          final Point2D pe1 = line2[2];

          lines[index++] = ps0;
          lines[index++] = ps1;
          lines[index++] = pe0;
          lines[index++] = pe1;
        }
        else
        {
          // Cosine of the turn, from the unit directions. At or below MIN_COSINE_FOR_MITER_JOINS
          // the turn is treated as too sharp, and no intersection is tried.
          final boolean small = prevSegment.getFlatNormalizedDir().mult(currentSegment.getFlatNormalizedDir()) <= AcPolyline2D.MIN_COSINE_FOR_MITER_JOINS;
          final Point2D ps = small ? null : calcIntersection(line1, abs);
          final Point2D pe = small ? null : calcIntersection(line2, abs);
          // Both sides must intersect; if either one is parallel, the joint is handled like a
          // sharp turn.
          if (ps != null && pe != null)
          {
            lines[index++] = ps;
            lines[index++] = pe;
          }
          else
          {
            // The current strip ends with the end pair of the previous segment, and a new strip
            // starts with the start pair of the current segment.
            lines[index++] = line1[1];
            lines[index++] = line2[1];
            // On a closed line the first break keeps its points aside. They begin at the
            // wrap-around joint, so they are appended to the last strip, which reaches the start
            // point from the other side.
            if (nativeClosed)
            {
              // we start a new strip, although it belongs together with the initial segment...
              closingPoints = getReducedPointArray(index, lines);
            }
            else
            {
              result.add(new LineStrip2D(lines, index, true, nativeClosed));
            }
            // After any break the pieces are open strips, so later breaks are emitted directly.
            nativeClosed = false;
            index = 0;
            lines[index++] = line1[2];
            lines[index++] = line2[2];
          }
        }
      }
      prevSegment = currentSegment;
    }

    // Add last...
    if (!isClosed())
    {
      // Open line: finish with the end pair of the last segment.
      final Point2D[] wideNormalEnd = segments.get(segments.size() - 1).getWideNormalEnd();
      lines[index++] = wideNormalEnd[0];
      lines[index++] = wideNormalEnd[1];
    }
    else if (closingPoints != null)
    {
      // Closed line with a break: the saved points continue the last strip past the start point up
      // to the first break.
      for (final Point2D point : closingPoints)
      {
        lines[index++] = point;
      }
    }

    // Adds the last strip; on a closed line without any break it is flagged closed and runs from
    // the wrap joint all the way round.
    result.add(new LineStrip2D(lines, index, true, nativeClosed));
    return result.toArray(EMPTY_LINE_STRIP_ARRAY);
  }

  /**
   * Absolute sine of the angle between the edge of the first two points and the edge of the last
   * two: 1 for perpendicular edges, near 0 for almost parallel ones.
   */
  private static double normalizedCross(@NotNull Point2D[] line1)
  {
    final IVector2D lineDir1 = line1[1].minus(line1[0]).getNormalized();
    final IVector2D lineDir2 = line1[3].minus(line1[2]).getNormalized();
    return Math.abs(lineDir1.cross(lineDir2));
  }

  /**
   * Copies the first index points, because the work array is reused after a strip break.
   */
  private static Point2D[] getReducedPointArray(final int index, final Point2D[] incompleteLines)
  {
    final Point2D[] result = new Point2D[index];
    System.arraycopy(incompleteLines, 0, result, 0, index);
    return result;
  }

  /**
   * Intersects the line through e1[0] and e1[1] with the line through e1[2] and e1[3] by Cramer's
   * rule, returning null when the determinant is below abs. Example: (0,0),(1,0) and (2,1),(2,2)
   * give v1 = (1,0), v2 = (0,1), c = (2,1), det = 1 and r = 2, so the point is (2,0).
   */
  @Nullable
  private static Point2D calcIntersection(@NotNull final Point2D[] e1, final double abs)
  {
    // Edges that already meet end to start need no solving; the shared point is returned, which
    // also covers a collinear joint whose determinant would be 0.
    if (e1[1].x == e1[2].x && e1[1].y == e1[2].y)
    {
      return new Point2D(e1[1].x, e1[1].y);
    }
    final Vector2D v1 = e1[1].minus(e1[0]);
    final Vector2D v2 = e1[3].minus(e1[2]);
    final Vector2D c  = e1[2].minus(e1[0]);
    // solve e1[0] + r * v1 = e1[2] + s * v2 for r
    final double det = v1.x * v2.y - v1.y * v2.x;
    if (Math.abs(det) < abs)
    {
      return null;
    }
    final double r = (c.x * v2.y - c.y * v2.x) / det;
    return new Point2D(e1[0].x + r * v1.x, e1[0].y + r * v1.y);
  }

  /**
   * Walks a narrow path with a cursor made of currentSegment and segmentOffset, asking the walker
   * for lengths in turn. A positive length is drawn as a dash and zero as a single point; a
   * negative one is a gap that is skipped and may carry a symbol placed at the cursor. Offsets are
   * in matrix-measured units, and the loop ends when the walker runs out of entries or the cursor
   * passes the last segment.
   */
  private OrderedPair<LineStrip2D[], FlatShape3D<?>[]> fitNarrowStyle(@NotNull final SegmentWalker segmentWalker, @NotNull final List<Segment> segments)
  {
    final int extendedSize = vertices.size();
    final List<LineStrip2D> result = new ArrayList<LineStrip2D>(extendedSize);
    final List<FlatShape3D<?>> resultShapes = new LinkedList<FlatShape3D<?>>();
    List<IPoint2D> currentPoints = null;
    final Iterator<Segment> segmentIter = segments.iterator();
    Segment currentSegment = segmentIter.next();
    double segmentOffset = 0;
    while (segmentWalker.hasMoreSegments() && currentSegment != null)
    {
      final SegmentWalker.SegmentInfo nextSegment = segmentWalker.nextSegment();
      double remainingSegment = nextSegment.getLength();
      final double segmentScale = currentSegment.getSegmentScaling();

      if (remainingSegment == 0)
      {
        // zero length: add a single point
        result.add(new LineStrip2D(new Point2D[] {currentSegment.getPoint(segmentOffset)}, false, false));
      }
      else if (remainingSegment > 0)
      {
        // new position will be in a following segment.
        // add what we have and continue
        if (currentPoints == null)
        {
          currentPoints = new LinkedList<IPoint2D>();
        }

        // The dash crosses the rest of this segment: keep the cursor point, subtract what remains
        // and move to the next segment's start. Example: segments of length 3 and 5, offset 2,
        // dash 4: the point at 2 goes in, 4 - 1 = 3 remains, and the dash ends at offset 3 of the
        // second segment.
        while (currentSegment.getLength() - segmentOffset < remainingSegment)
        {
          // push remainder of segment and continue
          currentPoints.add(currentSegment.getPoint(segmentOffset));
          remainingSegment -= currentSegment.getLength() - segmentOffset;
          segmentOffset = 0.0;
          if (segmentIter.hasNext())
          {
            currentSegment = segmentIter.next();
          }
          else
          {
            // The path ends inside the dash, so the dash is finished at the path end and the walk
            // stops.
            currentPoints.add(currentSegment.getPoint(currentSegment.getLength()));
            result.add(new LineStrip2D(currentPoints.toArray(EMPTY_POINT_ARRAY), false, false));
            currentSegment = null;
            currentPoints = null;
            break;
          }
        }

        // The dash ends inside this segment, and both its start and end points are added.
        // Consecutive dashes without a gap keep appending to the same point list.
        if (remainingSegment > 0 && currentSegment != null)
        {
          currentPoints.add(currentSegment.getPoint(segmentOffset));
          segmentOffset += remainingSegment;
          currentPoints.add(currentSegment.getPoint(segmentOffset));
        }
      }
      else
      {
        // Gap: any open dash is flushed as a strip, then the cursor moves forward by the gap
        // length the same way as for a dash, without collecting points.
        remainingSegment *= -1.0;
        // new position will be in a following segment.
        // add what we have and continue
        if (currentPoints != null)
        {
          result.add(new LineStrip2D(currentPoints.toArray(EMPTY_POINT_ARRAY), false, false));
          currentPoints = null;
        }

        while (currentSegment.getLength() - segmentOffset < remainingSegment)
        {
          // push remainder of segment and continue
          remainingSegment -= currentSegment.getLength() - segmentOffset;
          segmentOffset = 0.0;
          if (segmentIter.hasNext())
          {
            currentSegment = segmentIter.next();
          }
          else
          {
            currentSegment = null;
            break;
          }
        }

        if (remainingSegment > 0.0 && currentSegment != null)
        {
          segmentOffset += remainingSegment;
        }

        // Finally, add whatever shape (if any) we got
        final FlatShape3D<?> shape = nextSegment.getShape();
        if (shape != null)
        {
          final Point2D position;
          final Vector2D normalizedDir;
          // A symbol beyond the path end is placed at the end of the last segment, using that
          // segment's direction.
          if (currentSegment == null)
          {
            // take point of last segment as position!
            final Segment lastSegment = segments.get(segments.size() - 1);
            position = lastSegment.end;
            normalizedDir = lastSegment.getFlatNormalizedDir();
          }
          else
          {
            position = currentSegment.getPoint(segmentOffset);
            normalizedDir = currentSegment.getFlatNormalizedDir();
          }

          // The symbol is rotated to the segment direction, scaled by segmentScale to undo the
          // matrix scaling of lengths, and translated to the cursor point.
          resultShapes.add(
              shape.getTransformed(
                createTranslation3D(position.x, position.y, 0)
                  .mult(
                    createScaling3D(segmentScale)
                      .mult(
                        createZRotation3D(Math.atan2(normalizedDir.y, normalizedDir.x))
                      )
                  )
              )
            );
        }
      }
    }

    // A dash still open when the walker ran out is kept.
    if (currentPoints != null)
    {
      result.add(new LineStrip2D(currentPoints.toArray(EMPTY_POINT_ARRAY), false, false));
    }
    return OrderedPair.create(result.toArray(EMPTY_LINE_STRIP_ARRAY),
      resultShapes.toArray(EMPTY_FIT_SHAPES));
  }

  /**
   * Converts the fit strips and symbols into foreground and background shape lists, so
   * fitLineStyle must have run because fitStrips is read here. Each strip supplies an outline,
   * which is null for narrow strips, and an edge shape; symbols go into both lists. An empty list
   * comes back as null in the pair.
   */
  @Nullable
  public Pair<Collection<FlatShape3D<?>>> getShapes()
  {
    final Collection<FlatShape3D<?>> foregrounds = new LinkedList<FlatShape3D<?>>();
    final Collection<FlatShape3D<?>> backgrounds = new LinkedList<FlatShape3D<?>>();

    if (nonContinouus)
    {
      // For non-continuous segments, the shapes are not connected. So we put them each into a shape of their own.
      for (final LineStrip2D lineStrip2D : fitStrips)
      {
        // The background is the edge shape; the foreground is the outline when there is one,
        // otherwise the same background object.
        final Pair<Shape> pair = lineStrip2D.getShapes(Transformation3D.IDENTITY);
        final FlatShape3D<Shape> bg = new FlatShape3D<Shape>(pair.second, false);
        backgrounds.add(bg);
        if (pair.first != null)
        {
          foregrounds.add(new FlatShape3D<Shape>(pair.first, true));
        }
        else
        {
          foregrounds.add(bg);
        }
      }
    }
    else
    {
      // Solid fits are merged: outlines of wide strips into one shape, narrow strips into another,
      // and all edge shapes into the background.
      final GeneralShape foreground = GeometryTool.createGeneralShape();
      final GeneralShape foreNarrow = GeometryTool.createGeneralShape();
      final GeneralShape background = GeometryTool.createGeneralShape();

      for (LineStrip2D lineStrip2D : fitStrips)
      {
        final Pair<Shape> pair = lineStrip2D.getShapes(Transformation3D.IDENTITY);
        if (pair.first != null)
        {
          foreground.append(pair.first, false);
        }
        else
        {
          foreNarrow.append(pair.second, false);
        }
        background.append(pair.second, false);
      }
      if (!background.isEmpty())
      {
        backgrounds.add(new FlatShape3D<Shape>(background, false));
      }
      if (!foreground.isEmpty())
      {
        // TODO: We could check if the foreground actually is bigger than the background
        foregrounds.add(new FlatShape3D<Shape>(foreground, true));
      }
      if (!foreNarrow.isEmpty())
      {
        foregrounds.add(new FlatShape3D<Shape>(foreNarrow, false));
      }

    }

    final FlatShape3D<?>[] shapes = getFitShapes();
    if (shapes != null && shapes.length > 0)
    {
      final List<FlatShape3D<?>> flatShape3Ds = asList(shapes);
      foregrounds.addAll(flatShape3Ds);
      backgrounds.addAll(flatShape3Ds);
    }
    return Pair.<Collection<FlatShape3D<?>>>createPair(
        foregrounds.isEmpty() ? null : foregrounds,
        backgrounds.isEmpty() ? null : backgrounds);
  }

  /**
   * Builds one Segment per consecutive vertex pair, plus the closing segment on a closed line
   * unless the last vertex equals the first. Each segment needs the following direction of its
   * start vertex, which addVertex and close provide.
   */
  @NotNull
  private List<Segment> getSegments(@NotNull final Matrix3X3 scaling)
  {
    final int extendedSize = vertices.size();
    final List<Segment> segments = new ArrayList<Segment>(extendedSize + 1);
    final WideVertex[] clone = vertices.toArray(EMPTY_WIDE_VERTEX_ARRAY);
    for (int i = 0; i < clone.length - 1; i++)
    {
      final Segment segment = new Segment(clone[i], clone[i + 1], scaling);
      segments.add(segment);
    }
    if (isClosed() && !clone[clone.length - 1].equals(clone[0]))
    {
      final Segment segment = new Segment(clone[clone.length - 1], clone[0], scaling);
      segments.add(segment);
    }
    return segments;
  }

  /**
   * Dashed variant for wide lines. Each dash is gathered as a new ProtoLine2D from interpolated
   * wide vertices and then fitted as a solid line, so its joins come from createContinuousStrip,
   * and every resulting strip is made wide so all output holds point pairs. On a closed line the
   * first dash is kept apart in closedLine and later joined to the last dash, so a dash crossing
   * the start point is drawn as one piece. Symbols are placed after every walker entry, not only
   * after gaps.
   */
  @NotNull
  private OrderedPair<LineStrip2D[], FlatShape3D<?>[]> fitWideStyle(@NotNull final SegmentWalker segmentWalker, @NotNull final List<Segment> segments, final int basicSegment)
  {
    final int extendedSize                   = vertices.size();
    final List<LineStrip2D> strips           = new ArrayList<LineStrip2D>(extendedSize);
    final List<FlatShape3D<?>> resultShapes  = new LinkedList<FlatShape3D<?>>();
    boolean nativeClosed                     = isClosed();
    ProtoLine2D closedLine                   = null;
    ProtoLine2D currentLine                  = null;
    final Iterator<Segment> segmentIter      = segments.iterator();
    Segment currentSegment                   = segmentIter.next();
    double segmentOffset                     = 0;

    while (segmentWalker.hasMoreSegments() && currentSegment != null)
    {
      final SegmentWalker.SegmentInfo nextSegment = segmentWalker.nextSegment();
      double remainingSegment = nextSegment.getLength();
      final double segmentScale = currentSegment.getSegmentScaling();

      if (remainingSegment == 0)
      {
        // A dot on a wide line is a single pair across the line at the cursor.
        strips.add(new LineStrip2D(currentSegment.getWidePoints(segmentOffset), true, false));

      }
      else if (remainingSegment > 0)
      {
        // new position will be in a following segment.
        // add what we have and continue
        final ProtoLine2D targetLine;
        // Before the first gap of a closed line, dashes go into closedLine, and a new closedLine
        // is started for each such entry.
        if (nativeClosed)
        {
          closedLine = new ProtoLine2D();
          targetLine = closedLine;
        }
        else if (currentLine == null)
        {
          currentLine = new ProtoLine2D();
          targetLine = currentLine;
        }
        else
        {
          targetLine = currentLine;
        }

        // Same cursor walk as in fitNarrowStyle. Each pushed vertex starts at the cursor and
        // carries the width from there to the segment end.
        while (currentSegment.getLength() - segmentOffset < remainingSegment)
        {
          // push remainder of segment and continue
          targetLine.addVertex(currentSegment.getWideVertex(segmentOffset));
          remainingSegment -= currentSegment.getLength() - segmentOffset;
          segmentOffset = 0.0;
          if (segmentIter.hasNext())
          {
            currentSegment = segmentIter.next();
          }
          else
          {
            // The path end is reached inside the dash, so the dash is closed at the end point. An
            // open currentLine is fitted and emitted now, while closedLine waits until after the
            // loop.
            targetLine.addVertex(currentSegment.getWideVertex(currentSegment.getLength()));
            if (currentLine != null)
            {
              currentLine.fitLineStyle(null, basicSegment);
              final LineStrip2D[] fitStrips = currentLine.getFitStrips();
              for (final LineStrip2D stripRatherThanWet : fitStrips)
              {
                stripRatherThanWet.makeWide();
                strips.add(stripRatherThanWet);
              }

              currentLine = null;
            }
            currentSegment = null;
            break;
          }
        }

        // Two vertices bound the part of the dash inside this segment, with widths interpolated at
        // both offsets.
        if (remainingSegment > 0 && currentSegment != null)
        {
          final WideVertex[] wideVertices = currentSegment.getWideVertices(segmentOffset, segmentOffset + remainingSegment);
          segmentOffset += remainingSegment;
          targetLine.addVertex(wideVertices[0]);
          targetLine.addVertex(wideVertices[1]);
        }
      }
      else
      {
        // The first gap ends the special handling of a closed line's start.
        nativeClosed = false;
        // new position will be in a following segment.
        // add what we have and continue
        if (currentLine != null)
        {
          currentLine.fitLineStyle(null, basicSegment);
          final LineStrip2D[] fitStrips = currentLine.getFitStrips();
          for (final LineStrip2D lineStrip2D : fitStrips)
          {
            lineStrip2D.makeWide();
            strips.add(lineStrip2D);
          }

          currentLine = null;
        }
        remainingSegment *= -1.0;

        while (currentSegment.getLength() - segmentOffset < remainingSegment)
        {
          // push remainder of segment and continue
          remainingSegment -= currentSegment.getLength() - segmentOffset;
          segmentOffset = 0.0;
          if (segmentIter.hasNext())
          {
            currentSegment = segmentIter.next();
          }
          else
          {
            currentSegment = null;
            break;
          }
        }

        if (remainingSegment > 0.0 && currentSegment != null)
        {
          segmentOffset += remainingSegment;
        }
      }
      // Finally, add whatever shape (if any) we got
      final FlatShape3D<?> shape = nextSegment.getShape();
      if (shape != null)
      {
        final Point2D position;
        final Vector2D normalizedDir;
        if (currentSegment == null)
        {
          // take point of last segment as position!
          final Segment lastSegment = segments.get(segments.size() - 1);
          position = lastSegment.end;
          normalizedDir = lastSegment.getFlatNormalizedDir();
        }
        else
        {
          position = currentSegment.getPoint(segmentOffset);
          normalizedDir = currentSegment.getFlatNormalizedDir();
        }

        resultShapes.add(
            shape.getTransformed(
              createTranslation3D(position.x, position.y, 0)
                .mult(createScaling3D(segmentScale))
                .mult(createZRotation3D(Math.atan2(normalizedDir.y, normalizedDir.x)))
            )
          );
      }
    }
    // Joins the held-back first dash: alone if no dash is open at the end, otherwise appended
    // after the last dash so the wrapped dash becomes one piece.
    if (currentLine == null)
    {
      currentLine = closedLine;
    }
    else if (closedLine != null)
    {
      for (final WideVertex closedVertex : closedLine.vertices)
      {
        currentLine.addVertex(closedVertex);
      }
    }

    if (currentLine != null && !currentLine.vertices.isEmpty())
    {
      currentLine.fitLineStyle(null, basicSegment);
      final LineStrip2D[] fitStrips = currentLine.getFitStrips();
      for (final LineStrip2D lineStrip2D : fitStrips)
      {
        lineStrip2D.makeWide();
        strips.add(lineStrip2D);
      }
    }
    // A zero-length entry left after the path end becomes a pair at the end of the last segment,
    // so a pattern ending in a dot still shows it.
    if (segmentWalker.hasMoreSegments())
    {
      final SegmentWalker.SegmentInfo nextSegment = segmentWalker.nextSegment();
      if (nextSegment.getLength() == 0)
      {
        final Segment lastSegment = segments.get(segments.size() - 1);
        strips.add(new LineStrip2D(lastSegment.getWideNormalEnd(), true, false));
      }
    }

    return OrderedPair.create(strips.toArray(EMPTY_LINE_STRIP_ARRAY),
      resultShapes.toArray(EMPTY_FIT_SHAPES));
  }

  @Override
  public boolean isClosed()
  {
    return closed;
  }

  /**
   * True only when some vertex had width and the line has nonzero length.
   */
  public boolean hasWidth()
  {
    return hasWidth && length > 0;
  }

  public boolean isNonContinouus()
  {
    return nonContinouus;
  }

  public LineStrip2D[] getFitStrips()
  {
    return fitStrips;
  }

  public FlatShape3D<?>[] getFitShapes()
  {
    return fitShapes;
  }

  @NotNull
  public static ProtoLine2D createProtoLine(@NotNull final Vertex2D[] vertices, final boolean closed)
  {
    return createProtoLine(vertices, closed, DEFAULT_CIRCLE_SEGMENTS);
  }

  @NotNull
  public static ProtoLine2D createProtoLine(@NotNull final List<? extends Vertex2D> vertices, final boolean closed)
  {
    return createProtoLine(vertices, closed, DEFAULT_CIRCLE_SEGMENTS);
  }

  @NotNull
  public static ProtoLine2D createProtoLine(@NotNull final Vertex2D[] vertices, final boolean closed, final int nSegments)
  {
    return createProtoLine(asList(vertices), closed, nSegments);
  }

  /**
   * Builds a line from vertices with bulges, using nSegments pieces per half circle. Each bulged
   * vertex is replaced by points along its arc to the next vertex, excluding that next vertex,
   * which its own iteration adds. The last vertex's bulge counts only on a closed line, where its
   * arc runs to the first vertex.
   */
  @NotNull
  public static ProtoLine2D createProtoLine(@NotNull final List<? extends Vertex2D> vertices, final boolean closed, final int nSegments)
  {
    final ProtoLine2D result = new ProtoLine2D();
    final int nrPoints = vertices.size();

    for (int i = 0; i < nrPoints; i++)
    {
      final Vertex2D current = vertices.get(i);
      final Vertex2D next    =
        (i < (nrPoints - 1)) ?
          vertices.get(i + 1) :
          (closed ? vertices.get(0) : null);


      final boolean isCurve = current.getBulge() != 0 && next != null;

      if (isCurve)
      {
        final Point2D center = new Point2D();
        // Included angle of the arc from the bulge: bulge 1 gives phi = π, a half circle, and the
        // sign gives the turning direction.
        final double phi = 4.0 * Math.atan(current.getBulge());
        final IVector2D v = next.minus(current);
        final double chordLength = v.length();
        // A zero chord adds nothing for this vertex; the next vertex at the same place follows
        // instead.
        if (chordLength != 0.0)
        {
          final IVector2D normalizedChord = v.mult(1 / chordLength);
          // Signed radius from chord and angle; for chord 2 and bulge 1 it is 2 / (2 * sin(π / 2))
          // = 1.
          final double radius       = chordLength / (2 * Math.sin(phi / 2));
          // The center is the chord midpoint moved along the chord's perpendicular by the radius
          // minus the arc height. For chord 2 and bulge 1 that distance is 1 - 1 = 0, so the
          // center is the midpoint.
          center.x = (current.getX() + next.getX()) / 2 - (radius - current.getBulge() * chordLength / 2) * normalizedChord.getY();
          center.y = (current.getY() + next.getY()) / 2 + (radius - current.getBulge() * chordLength / 2) * normalizedChord.getX();
          // The piece count scales with the angle: with nSegments 16, a half circle gets 16 pieces
          // and a quarter circle 8.
          final int    nrSeg        = (int) (Math.ceil(nSegments * Math.abs(phi) / Math.PI));
          double       stdPhi       = Math.atan2(current.getY() - center.y, current.getX() - center.x);
          final double deltaWidth   = phi / nrSeg;

          double rad = radius;
          if (rad < 0)
          {
            rad = -rad;
          }
          // Width changes linearly from the start width to the end width over the arc pieces; each
          // generated vertex gets the width at its own step and at the next one.
          final double widthDelta = current.getStartWidth();
          final double deltaWidth2 = (current.getEndWidth() - widthDelta) / nrSeg;

          for (int j = 0; j < nrSeg; j++)
          {
            final WideVertex wss = new WideVertex(center.x + rad * Math.cos(stdPhi), center.y + rad * Math.sin(stdPhi),
              widthDelta + (j * deltaWidth2), widthDelta + ((j + 1) * deltaWidth2), center);
            // Every vertex after the first on the arc is marked inner, so split fitting keeps the
            // arc whole.
            if (j > 0)
              wss.setInnerSegment();
            result.addVertex(wss);
            stdPhi += deltaWidth;
          }
        }
      }
      else
      {
        result.addVertex(new WideVertex(current));
      }
    }
    // Closing comes after all vertices because addVertex refuses vertices on a closed line.
    if (closed)
    {
      result.close();
    }
    return result;
  }

  @NotNull
  public static ProtoLine2D createProtoLine(@NotNull Vertex2D[] vertices, final boolean closed, @NotNull Accuracy accuracy)
  {
    return createProtoLine(asList(vertices), closed, accuracy);
  }

  /**
   * Works like the nSegments variant, but the number of arc pieces follows an Accuracy. A relative
   * accuracy is resolved against the larger of the bounding box diagonal and the largest arc
   * height, turning a scale-free tolerance into an absolute eps.
   */
  @NotNull
  public static ProtoLine2D createProtoLine(@NotNull List<? extends Vertex2D> vertices, final boolean closed, @NotNull Accuracy accuracy)
  {
    final double eps;
    if (!accuracy.isAbsolute())
    {
      // First, find out how big the shape actually is (the size of the
      // bounding box) and ask our Accuracy how precise we must hit.
      final VariableBounds2D bounds = new BoundingBox2D();
      double maxDelta = 0.0;
      Vertex2D prev = null;
      for (Vertex2D vertex : vertices)
      {
        bounds.add(vertex);
        if (prev != null)
        {
          final double bulge = prev.getBulge();
          if (bulge != 0)
          {
            final IVector2D v = vertex.minus(prev);
            final double chordLength = v.length();
            // Arc height at the chord middle, so a small box with tall arcs still gets a fitting
            // eps.
            final double delta = calcBulgeHeight(bulge, chordLength);
            maxDelta = Math.max(maxDelta, delta);
          }
        }
        prev = vertex;
      }
      // The closing arc from the last to the first vertex counts only on a closed line.
      if (closed && prev != null)
      {
        final double bulge = prev.getBulge();
        if (bulge != 0)
        {
          final IVector2D v = vertices.get(0).minus(prev);
          final double chordLength = v.length();
          final double delta = calcBulgeHeight(bulge, chordLength);
          maxDelta = Math.max(maxDelta, delta);
        }
      }
      // No vertices means no bounds, and an empty line is returned.
      if (!bounds.isValid())
      {
        return new ProtoLine2D();
      }
      final IVector2D extend = bounds.getExtent();
      final double longerEdge = Math.max(maxDelta, extend.length());

      eps = accuracy.getEpsilon(longerEdge);
    }
    else
    {
      eps = accuracy.getEpsilon();
    }

    final ProtoLine2D result = new ProtoLine2D();
    final int nrPoints       = vertices.size();

    // A closed pair of half circle bulges with constant width greater than the chord describes a
    // filled disk. It is replaced by a ring of diameter (width + chord) / 2 and drawn with that
    // same value as its width.
    if (closed && nrPoints == 2)
    {
      // Example: chord 2 and width 4 give radius 3 and new points 1.5 from the center. The new
      // ring has diameter 3 and width 3, so it covers the same disk of radius 3 as the original.
      final Vertex2D first  = vertices.get(0);
      final Vertex2D second = vertices.get(1);
      if (Math.abs(first.getBulge()) == 1.0 && second.getBulge() == first.getBulge())
      {
        final double width = first.getStartWidth();
        if (width > 0.0 && width == first.getEndWidth() && width == second.getStartWidth() && width == second.getEndWidth())
        {
          final IVector2D chord = second.minus(first);
          final double chordLength = chord.length();
          if (width > 1.00001 * chordLength)
          {
            final IPoint2D center = first.plus(chord.mult(0.5));
            final double radius = 0.5 * (width + chordLength);
            final IVector2D fix = chord.mult(0.5 * radius / chordLength);
            // Only the vertices are replaced; nrPoints stays 2.
            vertices = asList(
                new HalfCircleVertex(center.minus(fix), radius),
                new HalfCircleVertex(center.plus(fix), radius)
            );
          }
        }
      }
    }

    for (int i = 0; i < nrPoints; i++)
    {
      final Vertex2D current = vertices.get(i);
      final Vertex2D next    =
          (i < (nrPoints - 1)) ?
              vertices.get(i + 1) :
              (closed ? vertices.get(0) : null);

      final boolean isCurve = current.getBulge() != 0 && next != null;

      if (isCurve)
      {
        final Point2D center = new Point2D();
        final double phi = 4.0 * Math.atan(current.getBulge());
        final IVector2D v = next.minus(current);
        final double chordLength = v.length();
        if (chordLength != 0.0)
        {
          final IVector2D normalizedChord = v.mult(1 / chordLength);
          final double radius = chordLength / (2 * Math.sin(phi / 2));
          // s is the cosine of half the angle per edge at which an edge's middle strays exactly
          // eps from the arc.
          final double s = 1 - eps / Math.abs(radius);
          final int maxPolyEdges;
          if (s > 0.0 && s < 1.0)
          {
            final double angPerEdge = Math.acos(s);
            // maxPolyEdges is π / acos(s) rounded up, but at least 8. Example: radius 10 and eps
            // 0.1 give s = 0.99, acos about 0.1415, and π / 0.1415 about 22.2, so 23.
            maxPolyEdges = Math.max(8, (int) Math.ceil(Math.PI / angPerEdge));
          }
          else if (s <= 0.0) // radius is zero or close to, accuracy equal or worse than radius
          {
            maxPolyEdges = DEFAULT_CIRCLE_SEGMENTS;
          }
          else // accuracy too high (or undefined)
          {
            Debug.warn("Zero accuracy not possible for arc approximation!");
            maxPolyEdges = 4096;
          }
          // The count is scaled by phi / π and kept at least 2; with the numbers above, a half
          // circle gets 23 pieces.
          final int nrSeg = Math.max(2, (int) (Math.ceil(maxPolyEdges * Math.abs(phi) / Math.PI)));

          center.x = (current.getX() + next.getX()) / 2 - (radius - current.getBulge() * chordLength / 2) * normalizedChord.getY();
          center.y = (current.getY() + next.getY()) / 2 + (radius - current.getBulge() * chordLength / 2) * normalizedChord.getX();
          double stdPhi = Math.atan2(current.getY() - center.y, current.getX() - center.x);
          final double deltaWidth = phi / nrSeg;

          double rad = radius;
          if (rad < 0)
          {
            rad = -rad;
          }
          final double widthStart   = current.getStartWidth();
          final double widthDelta   = current.getEndWidth() - widthStart;
          final double deltaWidth2  = widthDelta / nrSeg;

          for (int j = 0; j < nrSeg; j++)
          {
            final WideVertex wss = new WideVertex(center.x + rad * Math.cos(stdPhi), center.y + rad * Math.sin(stdPhi),
                                                  widthStart + (j * deltaWidth2), widthStart + ((j + 1) * deltaWidth2), center);
            if (j > 0)
              wss.setInnerSegment();
            result.addVertex(wss);
            stdPhi += deltaWidth;
          }
        }
      }
      else
      {
        result.addVertex(new WideVertex(current));
      }
    }
    if (closed)
    {
      result.close();
    }
    return result;
  }

  /**
   * Height of the arc over its chord middle, |bulge| * chord / 2, since the bulge is that height
   * over half the chord. Bulge 1 and chord 2 give 1, the radius of that half circle.
   */
  static double calcBulgeHeight(final double bulge, final double chordLength)
  {
    final double abs = Math.abs(bulge);
    if (abs == 0.0)
    {
      return 0.0;
    }
    return (chordLength == 0.0) ? 0.0 : abs * chordLength * 0.5;
  }

  /**
   * Live read-only view, so later addVertex calls show through.
   */
  @NotNull
  public Collection<IPoint2D> getOriginalPoints()
  {
    return Collections.<IPoint2D>unmodifiableCollection(vertices);
  }

  @Override
  @NotNull
  public List<IPoint3D> getOriginalPoints(@NotNull Transformation3D transformation)
  {
    // Returns a new list with each vertex mapped through the transformation.
    final List<IPoint3D> result = new ArrayList<IPoint3D>(vertices.size());
    for (WideVertex vertex : vertices)
    {
      result.add(transformation.mult(vertex));
    }
    return result;
  }

  @Override
  public int getNrVertices()
  {
    return this.vertices.size();
  }

  @NotNull
  public Collection<WideVertex> getVertices()
  {
    return Collections.unmodifiableCollection(vertices);
  }

  /**
   * Refits as a solid plain line, replacing any earlier fit results and style, then adds the
   * bounds of those strips. Calling it after a styled fit therefore changes what getFitStrips and
   * getShapes return.
   */
  @Override
  public void addContinuousBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation)
  {
    fitLineStyle(null, DEFAULT_CIRCLE_SEGMENTS);
    addFitStripBounds(bounds, transformation);
  }

  /**
   * Adds whatever the last fit produced and skips parts that were never fitted. Symbols contribute
   * their approximate bounds after transformation.
   */
  @Override
  public void addFitStripBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation)
  {
    if (this.fitStrips != null)
    {
      for (final LineStrip2D fitStrip : fitStrips)
      {
        fitStrip.addBounds(bounds, transformation);
      }
    }
    if (this.fitShapes != null)
    {
      for (final FlatShape3D<?> fitShape : fitShapes)
      {
        final FlatShape3D<?> transformed = fitShape.getTransformed(transformation);
        bounds.add(transformed.getApproximateBounds());
      }
    }
  }

  /**
   * Copy with all widths zero and the same closedness. The vertices go through addVertex again, so
   * directions and length are rebuilt and inner flags are not kept.
   */
  @NotNull
  @Override
  public ProtoLine toNonWide()
  {
    final ProtoLine2D newLine = new ProtoLine2D(vertices.size());
    for (WideVertex vertex : vertices)
    {
      newLine.addVertex(vertex.toNonWide());
    }
    if (this.closed)
    {
      newLine.close();
    }
    return newLine;
  }

  /**
   * A fitted strip of points. Wide strips hold pairs across the line, with side 0 at even and side
   * 1 at odd positions; narrow strips hold one point per station.
   */
  public static class LineStrip2D implements LineStrip
  {
    @NotNull
    private List<IPoint2D> points;
    private boolean        wide;
    private final boolean  closed;

    public LineStrip2D(@NotNull final IPoint2D[] points, final boolean wide, final boolean closed)
    {
      this(points, points.length, wide, closed);
    }

    /**
     * Takes only the first nrPoints entries, which lets createContinuousStrip pass its partly
     * filled work array.
     */
    LineStrip2D(@NotNull final IPoint2D[] points, final int nrPoints, final boolean wide, final boolean closed)
    {
      this.points = map(new ArrayList<IPoint2D>(nrPoints), asList(points, nrPoints), IPoint2D.COPIER);
      this.wide = wide;
      this.closed = closed;
    }

    @NotNull
    public Indexable<IPoint2D> getPoints2D()
    {
      return Indexable.viewList(points);
    }

    @NotNull
    public Indexable<IPoint3D> getPoints3D(@NotNull  Transformation3D transformation)
    {
      return Indexable.viewList(points, transformation::mult);
    }

    @Override
    @NotNull
    public Pair<Shape> getShapes(@NotNull Transformation3D transformation)
    {
      // In the wide case, e1 collects side 0 and e2 side 1. genShape gets a cross line per pair
      // plus both side polylines, genShape2 gets the outline, and the pair returned is (outline,
      // edges).
      if (this.wide)
      {
        final GeneralShape genShape = GeometryTool.createGeneralShape();
        final GeneralShape genShape2 = GeometryTool.createGeneralShape();
        final PolylineShape e1 = GeometryTool.createPolyline(points.size() / 2);
        final PolylineShape e2 = GeometryTool.createPolyline(points.size() / 2);

        // The index advances twice per pass, once inside the body, so points are read as pairs.
        for (int i = 0; i < points.size(); i++)
        {
          final IPoint2D start = points.get(i++);
          final IPoint2D end   = points.get(i);
          e1.addVertex(start);
          e2.addVertex(end);
          genShape.moveTo(start);
          genShape.lineTo(end);
        }
        genShape.append(e2, false);
        if (closed)
        {
          genShape.closePath();
        }
        genShape.append(e1, false);
        if (closed)
        {
          genShape.closePath();
        }
        // Side 0 is reversed so the outline runs along side 1 and back along side 0. A closed
        // strip gives two separate closed rings; an open one joins both sides into a single closed
        // boundary.
        e1.invertSequence();
        if (closed)
        {
          e2.setClosed(true);
          e1.setClosed(true);
          genShape2.append(e2, false);
          genShape2.append(e1, false);
        }
        else
        {
          genShape2.append(e2, false);
          genShape2.append(e1, true);
          genShape2.closePath();
        }
        return Pair.<Shape>createPair(genShape2, genShape);
      }
      else
      {
        // Narrow case: there is no outline, and the polyline alone is the edge shape.
        final PolylineShape p = GeometryTool.createPolyline(points);
        if (closed)
        {
          p.setClosed(true);
        }
        return Pair.<Shape>createPair(null, p);
      }
    }

    @Override
    @NotNull
    public ListPolyline3D getPoints(@NotNull Transformation3D transformation)
    {
      final ListPolyline3D e = new ListPolyline3D(points.size());
      for (final IPoint2D iPoint2D : points)
      {
        final IPoint3D p = transformation.mult(iPoint2D);
        e.add(p);
      }
      return e;
    }

    @Override
    public boolean isWide()
    {
      return this.wide;
    }

    @Override
    public boolean isClosed()
    {
      return this.closed;
    }

    /*package*/ void makeWide()
    {
      // Turns a narrow strip into a zero-width wide one by doubling every point, so it fits the
      // pair layout.
      if (!wide)
      {
        wide = true;
        final ArrayList<IPoint2D> wide = new ArrayList<IPoint2D>(2 * points.size());
        for (final IPoint2D point : points)
        {
          wide.add(point);
          wide.add(point);
        }
        this.points = wide;
      }
    }

    /**
     * Converts to a 3D strip with the same wide and closed flags.
     */
    @Override
    @NotNull
    public LineStrip transformBy(@NotNull Transformation3D transformation)
    {
      final ListPolyline3D values = getPoints(transformation);
      return new ProtoLine3D.LineStrip3D(values, wide, closed);
    }

    @Override
    public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull Transformation3D transformation)
    {
      for (final IPoint2D point : points)
      {
        final IPoint3D point3D = transformation.mult(point);
        bounds.add(point3D);
      }
    }
  }

  /**
   * A vertex with bulge 1 and the same width at both ends; the closed disk case in createProtoLine
   * builds its ring from two of them.
   */
  private static class HalfCircleVertex extends Point2D implements Vertex2D
  {
    private static final long serialVersionUID = 8683437925313646113L;
    private final double width;

    public HalfCircleVertex(@NotNull final IPoint2D other, final double width)
    {
      super(other);
      this.width = width;
    }

    @Override
    public double getBulge()
    {
      return 1;
    }

    @Override
    public double getStartWidth()
    {
      return width;
    }

    @Override
    public double getEndWidth()
    {
      return width;
    }
  }

  /**
   * A straight step between two stored vertices, measured through a matrix. Offsets taken by its
   * methods are in that measured length, while returned points are in line coordinates: offset o
   * maps to start + (o / length) * direction.
   */
  private static class Segment
  {
    @NotNull
    private final WideVertex start;
    @NotNull
    private final WideVertex end;

    /**
     * Length of the step's direction after the matrix is applied.
     */
    private final double segmentLength;
    @NotNull
    private final Vector2D normal;
    private final double segmentScaling;

    public Segment(@NotNull final WideVertex start, @NotNull final WideVertex end, @NotNull Matrix3X3 scaling)
    {
      this.start  = start;
      this.end = end;
      final IVector2D followingDir = start.getFollowingDir();
      assert followingDir != null;
      this.segmentLength = scaling.mult(followingDir).length();
      // Unit normal (-dy, dx) of the untransformed direction; side 0 of every wide pair lies on
      // this side.
      this.normal = new Vector2D(-followingDir.getY(), followingDir.getX());
      this.normal.normalize();
      // Untransformed over transformed length. A matrix that doubles lengths turns a step of 5
      // into 10, giving 0.5, which symbols use to shrink back into line coordinates.
      this.segmentScaling = 1.0 / (segmentLength / followingDir.length());
    }

    public double getLength()
    {
      return segmentLength;
    }

    public double getSegmentScaling()
    {
      return segmentScaling;
    }

    public Point2D getPoint(double offset)
    {
      final double rel = offset / segmentLength;
      final IVector2D followingDir = start.getFollowingDir();
      assert followingDir != null;
      return new Point2D(start.x + rel * followingDir.getX(), start.y + rel * followingDir.getY());
    }

    /**
     * Offset vector from the center line at an offset, with the width interpolated linearly.
     * Straight pieces use half the width along the normal; arc pieces use the full width along the
     * radius, oriented to the normal side.
     */
    @NotNull
    public Vector2D getWidthNormal(double offset)
    {
      final IPoint2D center = start.getCenter();

      final double width = start.getStartWidth() + ((offset / segmentLength) * (start.getEndWidth() - start.getStartWidth()));
      if (center == null)
      {
        final Vector2D v = new Vector2D(normal);
        v.scale(0.5 * width);
        return v;
      }
      else
      {
        final Point2D p = start.plus(end.minus(start).mult(offset / segmentLength));
        final Vector2D v = new Vector2D(p.x - center.getX(), p.y - center.getY());
        final double s = v.x * normal.x + v.y * normal.y;
        final double scale = v.length();
        if (s < 0)
        {
          v.scale(-width / scale);
        }
        else
        {
          v.scale(width / scale);
        }
        return v;
      }
    }

    /**
     * Pair of points across the line at an offset: the center-line point plus and minus half the
     * interpolated width, along the normal for straight pieces and along the radius for arc
     * pieces, flipped to the normal side. Example: (0,0) to (4,0), widths 2 to 4, identity matrix,
     * offset 2: width 3, points (2,1.5) and (2,-1.5).
     */
    @NotNull
    public Point2D[] getWidePoints(double offset)
    {
      final double rel = offset / segmentLength;
      final IVector2D followingDir = start.getFollowingDir();
      assert followingDir != null;
      final Point2D p = new Point2D(start.x + rel * followingDir.getX(), start.y + rel * followingDir.getY());
      final IPoint2D center = start.getCenter();
      final double width = start.getStartWidth() + ((offset / segmentLength) * (start.getEndWidth() - start.getStartWidth()));
      Vector2D v;
      if (center == null)
      {
        v = new Vector2D(normal);
        v.scale(0.5 * width);
      }
      else
      {
        v = new Vector2D(p.x - center.getX(), p.y - center.getY());
        final double s = v.x * normal.x + v.y * normal.y;
        final double scale = v.length();
        // A point on the center has no radial direction, so the normal is used instead.
        if (scale == 0)
        {
          v = new Vector2D(normal);
          v.scale(0.5 * width);
        }
        else if (s < 0)
        {
          v.scale(-0.5 * width / scale);
        }
        else
        {
          v.scale(0.5 * width / scale);
        }
      }
      return new Point2D[] {p.plus(v), p.minus(v)};
    }

    @NotNull
    public Point2D[] getWideNormalStart()
    {
      return getWidePoints(0.0);
    }

    @NotNull
    public Point2D[] getWideNormalEnd()
    {
      return getWidePoints(segmentLength);
    }

    /**
     * Vertex at an offset, with the width there as its start width and this segment's end width as
     * its end width, so a line continued from it to the segment end tapers like the original.
     */
    @NotNull
    public WideVertex getWideVertex(double offset)
    {
      final double rel = offset / segmentLength;
      final IVector2D followingDir = start.getFollowingDir();
      assert followingDir != null;
      final Point2D p = new Point2D(start.x + rel * followingDir.getX(), start.y + rel * followingDir.getY());
      final IPoint2D center = start.getCenter();
      final double width = start.getStartWidth() + rel * (start.getEndWidth() - start.getStartWidth());
      return new WideVertex(p, width, start.getEndWidth(), center);
    }

    /**
     * Vertices at two offsets: the first tapers to the width at the second, and the second carries
     * that width on to the segment end.
     */
    @NotNull
    public WideVertex[] getWideVertices(double off1, double off2)
    {
      final double rel1 = off1 / segmentLength;
      final double rel2 = off2 / segmentLength;
      final IVector2D followingDir = start.getFollowingDir();
      assert followingDir != null;
      final Point2D p1 = new Point2D(start.x + rel1 * followingDir.getX(), start.y + rel1 * followingDir.getY());
      final Point2D p2 = new Point2D(start.x + rel2 * followingDir.getX(), start.y + rel2 * followingDir.getY());
      final IPoint2D center = start.getCenter();
      final double deltaWidth = start.getEndWidth() - start.getStartWidth();
      final double width1 = start.getStartWidth() + rel1 * deltaWidth;
      final double width2 = start.getStartWidth() + rel2 * deltaWidth;
      return new WideVertex[] {
          new WideVertex(p1, width1, width2, center),
          new WideVertex(p2, width2, start.getEndWidth(), center)
      };
    }

    /**
     * True when the width at the end of this step differs from the start width of the step leaving
     * its end vertex.
     */
    public boolean hasWidthJump()
    {
      return start.getEndWidth() != end.getStartWidth();
    }

    /**
     * Unit direction in line coordinates, not scaled by the matrix.
     */
    @NotNull
    public Vector2D getFlatNormalizedDir()
    {
      final Vector2D v = new Vector2D(end.minus(start));
      v.normalize();
      return v;
    }

    /**
     * @return the start
     */
    @NotNull
    public WideVertex getStart()
    {
      return start;
    }

    /**
     * @return the end
     */
    @NotNull
    public WideVertex getEnd()
    {
      return end;
    }

  }
}
