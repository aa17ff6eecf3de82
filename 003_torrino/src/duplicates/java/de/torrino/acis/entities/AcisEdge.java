package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.entities.primitives.curves.ApproximatedCurve;
import de.torrino.annotation.NotNull;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.List;

/**
 * The ACIS edge entity.
 */
public class AcisEdge extends AcisPatternedEntity
{
  /**
   * Keyword of this entity.
   */
  public static final String TAG_NAME = "edge";

  /**
   * Start and end vertex are resolved through entity binders, so they stay null until the reader
   * resolves their indices.
   */
  private AcisVertex startVertex;
  private AcisVertex endVertex;
  /**
   * Stays INVALID for file versions that store no edge parameters; getPreparedInterval() then
   * computes and caches it.
   */
  @NotNull
  private Interval interval = Interval.INVALID;
  private AcisCoedge coedge;
  private AcisCurve<?> curve;
  private boolean reversed;
  /**
   * Only file versions at or above TOL_MODELING_VERSION carry a convexity, so older files leave
   * this empty.
   */
  private String convexity = "";

  /**
   * {@inheritDoc}.
   */
  @Override
  protected void readOwnDataFrom(@NotNull AcisReader ms) throws AcisException
  {
    // The base data (attribute link and optional extra value) comes first in the record, so it
    // must be read before the edge fields.
    super.readOwnDataFrom(ms);
    /*      <Start Vertex>
            <Start Parameter>
            <End Vertex>
            <End Parameter>
            <Edge>
            <Curve>
            <Direction Reversed?>
    */
    // start vertex
    ms.registerEntityBinder(ms.readIndex(), o -> startVertex = entityAs(o, AcisVertex.class));
    // start parameter
    if (ms.getFileFormatVersion() < PARAM_VERSION || ms.getFileFormatVersion() >= TOL_MODELING_VERSION)
    {
      // Parameters exist only below PARAM_VERSION or from TOL_MODELING_VERSION on. The start is
      // set first while the end keeps INVALID's value, and the end is replaced after the end
      // vertex is read.
      interval = new BasicInterval(ms.readDouble(), interval.getEnd());
    }
    // end vertex
    ms.registerEntityBinder(ms.readIndex(), o -> endVertex = entityAs(o, AcisVertex.class));
    // end parameter
    if (ms.getFileFormatVersion() < PARAM_VERSION || ms.getFileFormatVersion() >= TOL_MODELING_VERSION)
    {
      interval = new BasicInterval(interval.getStart(), ms.readDouble());
    }
    // coedge
    final int indexCoedge = ms.readIndex();
    if (indexCoedge < 0)
    {
      coedge = null;
    }
    else
    {
      // If the coedge was already read, it is linked right away; otherwise a binder fills it in
      // once its index resolves.
      coedge = (AcisCoedge)ms.getEntity(indexCoedge);
      if (coedge == null)
      {
        ms.registerEntityBinder(indexCoedge, o -> coedge = entityAs(o, AcisCoedge.class));
      }
    }
    // curve
    final int indexCurve = ms.readIndex();
    if (indexCurve < 0)
    {
      curve = null;
    }
    else
    {
      // Unlike the coedge, a wrong entity type here raises an AcisException from entityAs instead
      // of a ClassCastException.
      curve = entityAs(ms.getEntity(indexCurve), AcisCurve.class);
      if (curve == null)
      {
        ms.registerEntityBinder(indexCurve, o -> curve = entityAs(o, AcisCurve.class));
      }
    }
    // reversed?
    reversed = ms.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
    // convexity
    if (ms.getFileFormatVersion() >= TOL_MODELING_VERSION)
    {
      // In older versions the convexity keeps its previous value, which is empty for a fresh edge.
      convexity = ms.readString();
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException
  {
    // The write order must mirror readOwnDataFrom field by field, or the record cannot be read
    // back.
    super.writeOwnDataTo(writer);
    // start vertex
    writer.writeIndex(startVertex);
    // start parameter
    if (writer.getFileFormatVersion() < PARAM_VERSION || writer.getFileFormatVersion() >= TOL_MODELING_VERSION)
    {
      // Uses the same version test as reading. Between PARAM_VERSION and TOL_MODELING_VERSION no
      // parameters are written, even if an interval was computed.
      writer.writeDouble(interval.getStart());
    }
    // end vertex
    writer.writeIndex(endVertex);
    // end parameter
    if (writer.getFileFormatVersion() < PARAM_VERSION || writer.getFileFormatVersion() >= TOL_MODELING_VERSION)
    {
      writer.writeDouble(interval.getEnd());
    }
    // coedge
    writer.writeIndex(coedge);
    // curve
    writer.writeIndex(curve);
    // reversed
    writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reversed);
    // convexity
    if (writer.getFileFormatVersion() >= TOL_MODELING_VERSION)
    {
      writer.writeString(convexity);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int version)
  {
    final NamedPropertyList info = super.dumpProperties(version);
    info.addLink("Start Vertex", startVertex, NamedProperty.LinkType.Down);
    info.addLink("End Vertex", endVertex, NamedProperty.LinkType.Down);
    // The parameters are listed only for versions whose file layout contains them.
    if (version < PARAM_VERSION || version >= TOL_MODELING_VERSION)
    {
      info.add("Start Parameter", interval.getStart());
      info.add("End Parameter", interval.getEnd());
    }
    info.addLink("Coedge", coedge, NamedProperty.LinkType.Up);
    info.addLink("Curve", curve, NamedProperty.LinkType.Down);
    info.add("Reversed?", reversed);
    if (version >= TOL_MODELING_VERSION)
    {
      info.add("Convexity", convexity);
    }
    return info;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void collectWireframes(@NotNull IndexedWireframeCollection wc, @NotNull AcColor color, @NotNull AcColor defaultColor)
  {
    // A ClassCastException while approximating falls through to the straight vertex-to-vertex line
    // below.
    try
    {
      if (this.curve != null)
      {
        final ApproximatedCurve ac = new ApproximatedCurve();
        this.curve.getCurvePrimitive().addToApproximation(this.curve, this.coedge, ac, wc.getAccuracy());
        final List<IPoint3D> ps = ac.getPoints();
        // n approximation points give n-1 segments. Fewer than two points add no wire, yet the
        // method still returns without using the fallback.
        for (int i = 1, n = ps.size(); i < n; i++)
        {
          wc.addWire(ps.get(i-1), ps.get(i), color);
        }
        return;
      }
    }
    catch (ClassCastException e)
    {
      // fall back to a straight line between the vertices
      Debug.error(e);
    }
    // Reached when there is no curve or the approximation failed. Both vertices must be non-null
    // here, and only this path applies attribute colors.
    wc.addWire(getStartVertex().getPoint(), getEndVertex().getPoint(), updateColorFromAttributes(color, defaultColor));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void collectGraphicalItems(@NotNull GraphicalItemCollector collector,
                                    @NotNull AcColor color,
                                    @NotNull AcColor defaultColor)
  {
    // Catches every Throwable, including null vertices, so one broken edge is registered as an
    // error instead of ending rendering.
    try
    {
      // Update color for children
      final AcColor updatedColor = updateColorFromAttributes(color, defaultColor);
      // Vertices
      this.startVertex.collectGraphicalItems(collector, updatedColor, defaultColor);
      this.endVertex.collectGraphicalItems(collector, updatedColor, defaultColor);
      // Curve and prepared curve (if required)
      if (this.curve != null)
      {
        if (collector.collectsPreparedCurves())
        {
          // The NURBS form is built only on the collector's request; a null result just skips the
          // prepared curve.
          final NurbsCurve nurbs = this.curve.getCurvePrimitive().toNurbsCurve3D(this, isReversed());
          if (nurbs != null)
          {
            collector.addPreparedCurve(this, nurbs, updatedColor);
          }
        }
        this.curve.collectGraphicalItems(collector, updatedColor, defaultColor);
      }
    }
    catch (Throwable e)
    {
      // We do not want any error inside this stuff to spoil the whole rendering
      collector.registerError(this, e);
    }
  }

  /**
   * Returns the start vertex of this edge.
   *
   * @return a start vertex; may be {@code null}
   */
  public AcisVertex getStartVertex()
  {
    return this.startVertex;
  }

  /**
   * Returns the parameter of the first point starting at the {@linkplain #getStartVertex() start vertex}.
   * <p>
   * What is returned here is the beginning value of {@link #getPreparedInterval()}, which normally is the same value
   * as returned by {@link #getInterval()}.
   * </p>
   *
   * @return parameter for the start vertex/point
   */
  public double getStartParameter()
  {
    // May trigger computing and caching the interval through getPreparedInterval().
    return getPreparedInterval().getStart();
  }

  /**
   * Returns the end vertex of this edge.
   *
   * @return a end vertex; may be {@code null}
   */
  public AcisVertex getEndVertex()
  {
    return this.endVertex;
  }

  /**
   * Returns the parameter of the last point ending at the {@linkplain #getEndVertex() end vertex}.
   * <p>
   * What is returned here is the end value of {@link #getPreparedInterval()}, which normally is the same value
   * as returned by {@link #getInterval()}.
   * </p>
   *
   * @return parameter for the end vertex/point
   */
  public double getEndParameter()
  {
    return getPreparedInterval().getEnd();
  }

  /**
   * Returns the interval of this edge (located on the underlying curve).
   * <p><em>Note:</em> This interval <em>might</em> be invalid after loading (see {@link Interval#INVALID}),
   * use {@link #getPreparedInterval()} to have it calculated.
   *
   * @return a (possibly invalid) interval
   */
  @NotNull
  public Interval getInterval()
  {
    return this.interval;
  }

  /**
   * Returns the interval of this edge (located on the underlying curve).
   * <p>If the stored interval is invalid it is calculated by projecting the vertices onto the curve.</p>
   *
   * @return an interval
   */
  @NotNull
  public Interval getPreparedInterval()
  {
    // A computed interval is cached in the field, so projection runs at most once per edge unless
    // it returns UNBOUND.
    if (this.interval.isValid())
    {
      return this.interval;
    }

    // We first have to know which curve we are talking about
    if (this.curve == null)
    {
      // Hard to do something with that
      return Interval.UNBOUND;
    }

    // UNBOUND results are not cached, so a later call retries once the curve can produce a NURBS.
    final NurbsCurve nurbs = this.curve.getCurvePrimitive().toNurbsCurve3D(null, false);
    if (nurbs == null)
    {
      // Nothing can be calculated yet
      return Interval.UNBOUND;
    }
    // Inverting the curve for reversed edges makes parameters increase from start vertex to end
    // vertex.
    final BasicNurbsCurve basicNurbs = reversed ? nurbs.toBasicCurve().inverse() : nurbs.toBasicCurve();
    final KnotVector knotVector = basicNurbs.getKnotVector();

    // Project start/end vertices onto nurbs
    AcisPoint startPoint = getStartVertex().getPoint();
    AcisPoint endPoint = getEndVertex().getPoint();
    final NurbsCurve.ProjectionInfo startProjection = basicNurbs.project(startPoint);

    // Compares object identity: both ends must share the same point object. The start projection
    // above is then unused.
    if (startPoint == endPoint && knotVector.isPeriodic())
    {
      // Closed periodic curve -> use whole knot vector
      return knotVector.getParameterInterval();
    }

    final NurbsCurve.ProjectionInfo endProjection = basicNurbs.project(endPoint);
    double startU = startProjection.getU();
    double endU = endProjection.getU();
    // Example for a periodic curve with range 1: startU 0.8 and endU 0.2 give endU 1.2. Equal
    // values 0.5 and 0.5 give 1.5.
    if (startU >= endU)
    {
      if (knotVector.isPeriodic())
      {
        while (startU >= endU) endU += knotVector.getParameterRange();
      }
      else
      {
        // A non-periodic curve cannot wrap, so the values are swapped to keep start <= end.
        Debug.warn("Swapping calculated interval for %0", this);
        // Swap
        double hold = startU;
        startU = endU;
        endU = hold;
      }
    }

    // Once cached, this interval is also what gets written for versions that store parameters.
    this.interval = new BasicInterval(startU, endU);
    return this.interval;
  }

  /**
   * Returns this edge's coedge (if linked).
   *
   * @return a coedge; may be {@code null}
   */
  public AcisCoedge getCoedge()
  {
    return this.coedge;
  }

  /**
   * Returns this edge's curve (if linked).
   *
   * @return a curve; may be {@code null}
   */
  public AcisCurve<?> getCurve()
  {
    return this.curve;
  }

  /**
   * Returns whether this edge's {@linkplain #getCurve() curve} is parameterized in the same direction
   * or in the inverse direction as the {@code AcisEdge} itself, see {@linkplain #getInterval() interval}.
   *
   * @return {@code true} if reversed, otherwise {@code false}
   */
  public boolean isReversed()
  {
    return this.reversed;
  }

  /**
   * Returns the convexity string.
   *
   * @return the convexity as string
   */
  public String getConvexity()
  {
    return this.convexity;
  }

  /**
   * {@inheritDoc}.
   *
   * @return edge tag
   */
  @Override
  @NotNull
  public String getTag(int version)
  {
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull AcisEntityVisitor visitor)
  {
    visitor.visit(this);
  }

  /**
   * {@inheritDoc}.
   *
   * @return Whatever is linked to this entity
   */
  @Override
  @NotNull
  public Collection<AcisEntity> getSubEntities()
  {
    // A vertex is owned only if its edge back-link points here, so a vertex shared by several
    // edges is listed under one edge. The coedge is an upward link and is never included.
    final Collection<AcisEntity> entities = super.getSubEntities();

    // Only vertices which belong to this edge are owned by it
    if (startVertex != null && startVertex.getEdge() == this)
    {
      entities.add(startVertex);
    }
    if (endVertex != null && endVertex.getEdge() == this)
    {
      entities.add(endVertex);
    }

    if (curve != null)
    {
      entities.add(curve);
    }
    return entities;
  }
}
