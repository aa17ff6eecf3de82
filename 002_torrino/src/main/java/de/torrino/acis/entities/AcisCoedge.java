package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.ControlMesh;
import de.torrino.geom.nurbs.ControlPolygon;
import de.torrino.geom.nurbs.ImmutableControlPolygon;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.PointAccess;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * The coedge entity is the oriented instance of an edge. A closed curve like a circle can have two coedges, one for
 * each orientation. These coedges are usually called "partner coedges".
 * <p>
 * A coedge can exist either in a loop within a face, or in a wire. For wires the parent loop is a wire entity.
 */
public class AcisCoedge extends AcisPatternedEntity implements AcisChainedEntity<AcisCoedge> {
  public static final String TAG_NAME = "coedge";

  // Peer Entities
  private      AcisCoedge             nextCoedge;
  private      AcisCoedge             previousCoedge;
  private      AcisCoedge             partnerCoedge;
  private      AcisEdge               edge;
  private      boolean                directionReversed;
  private      AcisEntity             loopOrWire;
  private      int                    extraInt;
  private      AcisParameterSpaceCurve pcurve;

  private static final boolean USE_PREPARED_INTERVAL = true;

  /**
   * Creates a new instance of this class and initializes the name.
   *
   * @param file the owning file
   */
  public AcisCoedge(@NotNull final AcisFile file) {
    super(file);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
    // The base entity data comes first; every field below must be read in the same order
    // writeOwnDataTo writes it, or all later fields shift.
    super.readOwnDataFrom(reader);

    // next, previous and partner coedge
    reader.readIndexAndBind(AcisCoedge.class,
        value -> this.nextCoedge = value);
    // Each index is handed to a callback that stores the bound entity, so next, previous and
    // partner keep the file order next, previous, partner.
    reader.readIndexAndBind(AcisCoedge.class,
        value -> this.previousCoedge = value);
    reader.readIndexAndBind(AcisCoedge.class,
        value -> this.partnerCoedge = value);

    reader.readIndexAndBind(AcisEdge.class,
        value -> this.edge = value);

    // this is the sense of the coedge related to the edge it points to,
    // not to the curve of the edge.
    if (reader.getFileFormatVersion() < COEDGE_SENSE_VERSION) {
      // Older formats store the sense as an int: any positive value means reversed, zero or
      // negative means not reversed.
      this.directionReversed = reader.readInt() > 0;
    } else {
      this.directionReversed = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
    }

    // The parent is either a loop or a wire
    reader.readIndexAndBind(value -> this.loopOrWire = value);

    // Only newer formats carry this int; for older files it keeps the default 0.
    if (reader.getFileFormatVersion() >= COEDGE_EXTRA_INT_VERSION) {
      extraInt = reader.readInt();
    }

    // coedge to pcurve:
    reader.readIndexAndBind(AcisParameterSpaceCurve.class, value -> this.pcurve = value);
  }

  /**
   * {@inheritDoc}
   * <p>
   * Writes the coedge data.
   */
  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);

    // Same order as readOwnDataFrom: next, previous, partner, edge, sense, parent, extra int,
    // pcurve.
    writer.writeIndex(nextCoedge);
    writer.writeIndex(previousCoedge);
    writer.writeIndex(partnerCoedge);
    writer.writeIndex(edge);

    if (writer.getFileFormatVersion() < COEDGE_SENSE_VERSION) {
      // Older formats get the sense as 1 or 0, which reads back as the same boolean.
      writer.writeInt(directionReversed ? 1 : 0);
    } else {
      writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, directionReversed);
    }

    writer.writeIndex(loopOrWire);

    // For older target formats the extra int is not written, so its value does not survive a write
    // and read in such a format.
    if (writer.getFileFormatVersion() >= COEDGE_EXTRA_INT_VERSION) {
      writer.writeInt(extraInt);
    }
    writer.writeIndex(pcurve);
  }

  /**
   * {@inheritDoc}
   *
   * @see #readOwnDataFrom(de.torrino.acis.AcisReader)
   */
  @NotNull
  @Override
  public NamedPropertyList dumpProperties(final int fileFormatVersion) {
    NamedPropertyList result = super.dumpProperties(fileFormatVersion);
    result.addLink("Next Coedge", nextCoedge, NamedProperty.LinkType.Next);
    result.addLink("Previous Coedge", previousCoedge, NamedProperty.LinkType.Previous);
    result.addLink("Partner Coedge", partnerCoedge, NamedProperty.LinkType.Partner);
    result.addLink("Edge", edge, NamedProperty.LinkType.Down);
    result.add("Direction Reversed?", directionReversed);
    result.addLink("Parent Loop or Wire", loopOrWire, NamedProperty.LinkType.Up);
    // Shown only for formats that store the value.
    if (fileFormatVersion >= COEDGE_EXTRA_INT_VERSION) {
      result.add("Unknown int", extraInt);

    }
    result.addLink("Parameter Curve", pcurve, NamedProperty.LinkType.Down);
    return result;
  }

  /**
   * Gets the next coedge. The coedges are joined as circular list within a loop/wire.
   *
   * @return the next coedge
   */
  public AcisCoedge getNextCoedge() {
    return nextCoedge;
  }

  /**
   * Gets the previous coedge. The coedges are joined as circular list within a loop/wire.
   *
   * @return the previous coedge
   */
  public AcisCoedge getPreviousCoedge() {
    return previousCoedge;
  }

  /**
   * Gets the partner coedge. In case a closed edge is used in two faces of a solid, this coedge is the coedge from the
   * second face. The direction of the partner coedge is the opposite direction.
   *
   * @return the partner coedge
   */
  public AcisCoedge getPartnerCoedge() {
    return partnerCoedge;
  }

  /**
   * Gets the edge to which this coedge points.
   *
   * @return the edge to which this coedge points
   */
  public AcisEdge getEdge() {
    return edge;
  }

  /**
   * Indicates whether the coedges direction is reversed in opposite to the referenced edge.
   *
   * @return {@code true} if the coedge's direction is reversed, {@code false} otherwise.
   */
  public boolean isDirectionReversed() {
    return directionReversed;
  }

  /**
   * The parent is a loop when the coedge sits in a face and a wire otherwise.
   */
  public AcisEntity getLoopOrWire() {
    return loopOrWire;
  }

  /**
   * Gets the pcurve that is defined in the parameter space of the surface.
   *
   * @return the pcurve or {@code null} if there is no pcurve
   */
  @Nullable
  public AcisParameterSpaceCurve getParameterSpaceCurve() {
    return pcurve;
  }

  /**
   * Gets the prepared parameter curve for the given surface or {@code null} in case it has no explicit pcurve.
   *
   * @param surface the surface for which the pcurve is required
   *
   * @return the prepared parameter curve for the surface or {@code null}
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> getPredefinedParameterCurve(@NotNull final AcisSurfacePrimitive surface) {
    // Without a pcurve, or with one that belongs to another surface, the result is null.
    if (pcurve != null && pcurve.isOnSurface(surface)) {
      // The interval comes from the edge in this coedge's sense, so the edge must be set whenever
      // a pcurve is.
      final Interval interval = edge.getPreparedCurveInterval(isDirectionReversed());
      // The unchecked cast relies on a pcurve always yielding a 2D curve in the surface's
      // parameter space.
      return (NurbsCurve<?, ?, ?, IPoint2D, IVector2D>) pcurve.toNurbsCurve(interval);
    }
    return null;
  }

  /**
   * Gets the 3D parameter curve.
   *
   * @return the 3D parameter curve
   */
  @SuppressWarnings("WeakerAccess")
  @Nullable
  public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> getParamCurve() {
    // Needs a non-null edge; the coedge's sense is passed so the curve runs in coedge direction.
    return edge.getParamCurve(directionReversed);
  }

  /**
   * Simplifies a parameter curve polyline so that it can be fed into a polygon fitter without having trouble with
   * null-lengthed segments etc.
   *
   * @param poly the poly line to be simplified
   * @param to3d the transformation to the 3D space
   *
   * @return the simplified polyline
   */
  private static @NotNull
  List<IPoint2D> simplify(@NotNull final List<IPoint2D> poly, @NotNull Transformation2D to3d) {

    // Two or fewer points are returned as given, without the to3d transformation.
    if (poly.size() <= 2) {
      return poly;
    }

    // remove doubles
    List<IPoint2D> result = new ArrayList<>(poly.size());

    // start with the first point
    IPoint2D last = poly.get(0);
    // The first point is always kept.
    result.add(to3d.mult(last));

    // Pending candidate point; null until a point lies farther than 1e-8 from the last kept point.
    IPoint2D foo = null;
    ListIterator<IPoint2D> it = poly.listIterator(1);
    while (it.hasNext()) {
      IPoint2D act = it.next();

      // Points within 1e-8 of the last kept point are skipped.
      if (foo == null) {
        if (!TrafoUtil.equals(act, last, 1e-8)) {
          // moving point available
          foo = act;
        }
      }
      else {
        IVector2D a = foo.minus(last);
        IVector2D b = act.minus(foo);
        double cross = a.cross(b);
        // The cross product is not normalized, so this tolerance scales with segment lengths.
        // Example: last (0,0), candidate (1,0), act (2,0) gives cross 0 and the candidate becomes
        // (1.5,0).
        if (Math.abs(cross) <= 1e-8) {
          // collinear line
          foo = TrafoUtil.center2D(foo, act);
        } else {
          // non-collinear line
          result.add(to3d.mult(foo));
          // At a bend the candidate is emitted and becomes the new anchor.
          last = foo;
          foo = act;
        }
      }
    }

    // set the end point
    result.add(to3d.mult(poly.get(poly.size() - 1)));

    // The last input point is always appended, so the result holds at least two points; a pending
    // candidate is dropped.
    return result;
  }

  /**
   * Transforms the points of a control polygon with the given transformation.
   *
   * @param poly the control polygon
   * @param to3d the target access
   * @param from3d the transformation to apply
   * @param <TP> the coordinates of the target polygon
   * @param <TMP> the mutable coordinates of the target polygon
   * @param <TD> the derivation vectors of the target polygon
   * @param <SP> the coordinates of the source polygon
   *
   * @return the transformed polygon
   */
  @NotNull
  private static
  <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates, SP extends Coordinates>
  ControlPolygon<TP, TMP, TD, IPoint2D, IVector2D> transform(
      @NotNull final ControlPolygon<SP, ?, ?, IPoint3D, IVector3D> poly,
      @NotNull final PointAccess<TP, TMP, TD, IPoint2D, IVector2D> to3d ,
      @NotNull final Transformation3D from3d) {

    // The source point access applies from3d to each source point.
    final PointAccess<SP, ?, ?, IPoint3D, IVector3D> from2d = poly.getPointAccess();
    // The result is a view: points are transformed again on every get and not stored.
    return new ImmutableControlPolygon<>(
        to3d,
        new Indexable.Base<TP>() {
          @Override
          public int size() {
            return poly.size();
          }

          @Override
          public TP get(int index) {
            SP p = poly.get(index);
            return to3d.from(
                from2d.getTransformedPoint(from3d, p)
            );
          }
        }
    );
  }

  /**
   * Calculates the transformation from the surface to the plane if the given surface is a flat surface. A flat surface
   * is a surface in which all control points lie in the same plane.
   *
   * @param surface a surface in which all control points must lie in the same plane
   * @param <P> the control point type of the surface
   *
   * @return the transformation from the surface to the plane or {@code null} if the surface is not a flat surface
   */
  @Nullable
  private static <P extends Coordinates>
  Transformation3D calculateToPlaneTransform(@NotNull final NurbsSurface<P, ?, ?> surface) {
    // a flat surface must have degree 1 in both directions:
    if (surface.getDegreeU() != 1 || surface.getDegreeV() != 1) {
      // Only bilinear patches can be flat in this sense.
      return null;
    }

    // ... and must have exactly four controlpoints:
    final ControlMesh<P, ?, ?> mesh = surface.getControlMesh();
    // A 2x2 mesh gives exactly the four corners used below.
    if (mesh.getSizeU() != 2 || mesh.getSizeV() != 2) {
      return null;
    }

    // now check whether all points are coplanar
    final PointAccess<P, ?, ?, IPoint3D, IVector3D> pointAccess = mesh.getPointAccess();
    // Rational meshes are not handled and give null.
    if (pointAccess.isRational()) {
      return null;
    }
    // Corners: p1 at (0,0), p2 at (1,0), p3 at (0,1), p4 at (1,1) in mesh indices.
    final IPoint3D p1 = pointAccess.projectPoint(mesh.get(0, 0));
    final IPoint3D p2 = pointAccess.projectPoint(mesh.get(1, 0));
    final IPoint3D p3 = pointAccess.projectPoint(mesh.get(0, 1));
    final IPoint3D p4 = pointAccess.projectPoint(mesh.get(1, 1));

    // build the matrix of the plane:
    final IVector3D m1 = p2.minus(p1);
    final IVector3D m2 = p3.minus(p1);
    // Unit normal of the plane through p1, p2, p3; it makes the third row measure true distance
    // from that plane.
    final IVector3D m3 = m1.cross(m2).getNormalized();
    if (TrafoUtil.equals(m3, IVector3D.ZERO)) {
      // this means, the edge vectors are collinear
      return null;
    }

    // scale m1 and m2 by the reciprocals of their squared lengths
    final IVector3D r1 = m1.mult(1.0/ m1.lengthSquared());
    // With these rows p2 maps to x = 1 and p3 to y = 1. Example: m1 = (2,0,0) gives r1 =
    // (0.5,0,0), so p2 - p1 maps to x = 1.
    final IVector3D r2 = m2.mult(1.0/ m2.lengthSquared());

    // result transformation is transform(-p1) * this matrix
    final Matrix3X3 m = new Matrix3X3(
        r1.getX(), r1.getY(), r1.getZ(),
        r2.getX(), r2.getY(), r2.getZ(),
        m3.getX(), m3.getY(), m3.getZ());
    // The translation by -p1 runs first, so p1 maps to the origin.
    final Transformation3D result = m.mult(TrafoUtil.createInverseTranslation3D(p1));

    // now check whether p4 lies in the plane
    IPoint3D p4Transformed = result.mult(p4);
    // The patch counts as flat only if p4 lies within 1e-8 of the plane; z is its distance because
    // m3 is a unit vector.
    return Math.abs(p4Transformed.getZ()) < 1e-8 ? result : null;
  }

  /**
   * Returns the vertex of the edge that is used as start vertex of this coedge
   *
   * @return the vertex of this coedge
   */
  public AcisVertex getStartVertex() {
    // A reversed coedge runs from the edge's end vertex to its start vertex.
    return directionReversed ? edge.getEndVertex() : edge.getStartVertex();
  }

  /**
   * Returns the vertex of the edge that is used as end vertex of this coedge
   *
   * @return the vertex of this coedge
   */
  public AcisVertex getEndVertex() {
    // Mirror of getStartVertex.
    return directionReversed ? edge.getStartVertex() : edge.getEndVertex();
  }

  /**
   * Gets the start point of the edge to which this coedge points.
   *
   * @return the start point
   */
  public AcisPoint getStartPoint() {
    // Needs a non-null edge and vertex.
    return getStartVertex().getPoint();
  }

  /**
   * Gets the end point of the edge to which this coedge points.
   *
   * @return the end point
   */
  public AcisPoint getEndPoint() {
    return getEndVertex().getPoint();
  }

  /**
   * Gets the location of the start point of this coedge.
   *
   * @return the location of the start point of this coedge
   */
  @NotNull
  public IPoint3D getStartLocation() {
    return getStartPoint().getLocation();
  }

  /**
   * Gets the location of the end point of this coedge.
   *
   * @return the location of the end point of this coedge
   */
  @NotNull
  public IPoint3D getEndLocation() {
    return getEndPoint().getLocation();
  }

  @Override
  public AcisCoedge getNext() {
    return getNextCoedge();
  }

  @Override
  public void collectWireframes(@NotNull IndexedWireframeCollection graph,
                                @NotNull AcColor currentColor, @NotNull AcColor ownerColor) {
    // Attributes on the coedge may change the color before the edge collects its wireframe.
    edge.collectWireframes(graph, updateColorFromAttributes(currentColor, ownerColor), ownerColor);
  }

  @Override
  public void collectGraphicalItems(@NotNull GraphicalItemCollector collector, @NotNull AcColor currentColor, @NotNull AcColor ownerColor) {
    // For a reversed coedge the edge's curves pass through an inverting collector, so they come
    // out in coedge direction.
    GraphicalItemCollector theCollector = directionReversed ? new PreparedCurveInversionGraphicalItemCollector(collector) : collector;
    edge.collectGraphicalItems(theCollector, updateColorFromAttributes(currentColor, ownerColor), ownerColor);
  }


  @Override
  @NotNull
  public String getTag(final int fileFormatVersion) {
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull final AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * {@inheritDoc}
   * <p>
   * Adds the directly referenced edge and the parameter curve to the list of subentities. Please be aware that the next
   * and previous coedge are not added because this would lead to a circular parent relation.
   */
  @NotNull
  @Override
  public Collection<AcisEntity> getSubEntities() {
    final Collection<AcisEntity> result = super.getSubEntities();
    // Edge and pcurve may be null; next, previous and partner are never added.
    if (edge != null) {
      result.add(edge);
    }
    if (pcurve != null) {
      result.add(pcurve);
    }
    return result;
  }
}
