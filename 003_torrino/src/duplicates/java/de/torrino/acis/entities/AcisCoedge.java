package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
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
 * ACIS co-edge entity.
 *
 */
public class AcisCoedge extends AcisPatternedEntity implements AcisChainedEntity<AcisCoedge> {

    public static final String TAG_NAME = "coedge";

    private AcisCoedge nextCoedge;
    private AcisCoedge previousCoedge;
    private AcisCoedge partnerCoedge;
    private AcisEdge edge;
    private boolean directionReversed;
    private AcisEntity loopOrWire;
    private int extraInt;
    private AcisParameterSpaceCurve pcurve;

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
        super.readOwnDataFrom(in);
        // The next coedge is always filled in later through a binder, even if it has already been
        // read. The other references use an already-read entity directly and register a binder
        // only when it is not available yet.
        int nextIndex = in.readIndex();
        if (nextIndex < 0) {
            this.nextCoedge = null;
        } else {
            in.registerEntityBinder(nextIndex, e -> this.nextCoedge = (AcisCoedge)e);
        }
        int previousIndex = in.readIndex();
        if (previousIndex < 0) {
            this.previousCoedge = null;
        } else {
            this.previousCoedge = (AcisCoedge) in.getEntity(previousIndex);
            if (this.previousCoedge == null) {
                in.registerEntityBinder(previousIndex, e -> this.previousCoedge = (AcisCoedge)e);
            }
        }
        int partnerIndex = in.readIndex();
        if (partnerIndex < 0) {
            this.partnerCoedge = null;
        } else {
            this.partnerCoedge = (AcisCoedge) in.getEntity(partnerIndex);
            if (this.partnerCoedge == null) {
                in.registerEntityBinder(partnerIndex, e -> this.partnerCoedge = (AcisCoedge)e);
            }
        }
        int edgeIndex = in.readIndex();
        if (edgeIndex < 0) {
            this.edge = null;
        } else {
            this.edge = (AcisEdge) in.getEntity(edgeIndex);
            if (this.edge == null) {
                in.registerEntityBinder(edgeIndex, e -> this.edge = (AcisEdge) e);
            }
        }
        // Older formats store the sense as an int, where any value above 0 means reversed. Newer
        // formats store it as a named boolean.
        if (in.getFileFormatVersion() < COEDGE_SENSE_VERSION) {
            this.directionReversed = in.readInt() > 0;
        } else {
            this.directionReversed = in.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
        }
        int loopOrWireIndex = in.readIndex();
        if (loopOrWireIndex < 0) {
            this.loopOrWire = null;
        } else {
            this.loopOrWire = in.getEntity(loopOrWireIndex);
            if (this.loopOrWire == null) {
                in.registerEntityBinder(loopOrWireIndex, e -> this.loopOrWire = e);
            }
        }
        // This int is present only from COEDGE_EXTRA_INT_VERSION on. For older files the field
        // keeps its current value.
        if (in.getFileFormatVersion() >= COEDGE_EXTRA_INT_VERSION) {
            extraInt = in.readInt();
        }
        int pcurveIndex = in.readIndex();
        if (pcurveIndex < 0) {
            this.pcurve = null;
        } else {
            this.pcurve = entityAs(in.getEntity(pcurveIndex), AcisParameterSpaceCurve.class);
            if (this.pcurve == null) {
                in.registerEntityBinder(pcurveIndex, e -> this.pcurve = entityAs(e, AcisParameterSpaceCurve.class));
            }
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
        // Field order and the version switches must match readOwnDataTo field for field, or later
        // entities are read from the wrong position.
        super.writeOwnDataTo(out);
        out.writeIndex(nextCoedge);
        out.writeIndex(previousCoedge);
        out.writeIndex(partnerCoedge);
        out.writeIndex(edge);
        if (out.getFileFormatVersion() < COEDGE_SENSE_VERSION) {
            // Old format: reversed is written as 1, otherwise 0, which reads back correctly
            // through the "greater than 0" test.
            out.writeInt(directionReversed ? 1 : 0);
        } else {
            out.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, directionReversed);
        }
        out.writeIndex(loopOrWire);
        if (out.getFileFormatVersion() >= COEDGE_EXTRA_INT_VERSION) {
            out.writeInt(extraInt);
        }
        out.writeIndex(pcurve);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int formatVersion) {
        NamedPropertyList result = super.dumpProperties(formatVersion);
        result.addLink("Next Coedge", nextCoedge, NamedProperty.LinkType.Next);
        result.addLink("Previous Coedge", previousCoedge, NamedProperty.LinkType.Previous);
        result.addLink("Partner Coedge", partnerCoedge, NamedProperty.LinkType.Partner);
        result.addLink("Edge", edge, NamedProperty.LinkType.Down);
        result.add("Direction Reversed?", Boolean.valueOf(directionReversed));
        result.addLink("Parent Loop or Wire", loopOrWire, NamedProperty.LinkType.Up);
        // The extra int is listed only for versions that actually store it.
        if (formatVersion >= COEDGE_EXTRA_INT_VERSION) {
            result.add("Unknown int", Integer.valueOf(extraInt));
        }
        result.addLink("Parameter Curve", pcurve, NamedProperty.LinkType.Down);
        return result;
    }

    /**
     * Chains of coedges are walked via the next coedge.
     */
    @Override
    public AcisCoedge getNext() {
        return getNextCoedge();
    }

    public AcisCoedge getNextCoedge() {
        return nextCoedge;
    }

    public AcisCoedge getPreviousCoedge() {
        return previousCoedge;
    }

    public AcisCoedge getPartnerCoedge() {
        return partnerCoedge;
    }

    public AcisEdge getEdge() {
        return edge;
    }

    public boolean isDirectionReversed() {
        return directionReversed;
    }

    public AcisEntity getLoopOrWire() {
        return loopOrWire;
    }

    @Nullable
    public AcisParameterSpaceCurve getParameterSpaceCurve() {
        return pcurve;
    }

    @Nullable
    public NurbsCurve<?,?,?,IPoint2D,IVector2D> getPredefinedParameterCurve(@NotNull NurbsSurface<?,?,?> carrier) {
        if (pcurve != null) {
            NurbsCurve<?, ?, ?, IPoint2D, IVector2D> base = pcurve.toNurbsCurve();
            if (base != null) {
                final Interval interval = edge.getInterval();
                if (interval.isValid() && interval.isBound()) {
                    return base.withPartialRange(directionReversed ? interval.negated() : interval);
                }
            }
        }
        return null;
    }

    /**
     * @param points the 2D points to simplify
     * @param surfaceTransformation the transformation applied to the kept points
     * @return a list of transformed 2D points
     */
    @NotNull
    private List<IPoint2D> simplify(@NotNull List<IPoint2D> points, @NotNull Transformation2D surfaceTransformation) {
        if (points.size() <= 2) {
            return points;
        }

        // Keeps the first and last point and replaces each run of collinear points by a single
        // point. Only kept points are transformed.
        List<IPoint2D> result = new ArrayList<>(points.size());
        IPoint2D lastPoint = points.get(0);
        result.add(surfaceTransformation.mult(lastPoint));
        IPoint2D pendingPoint = null;

        ListIterator<IPoint2D> lit = points.listIterator(1);
        while (lit.hasNext()) {
            IPoint2D p = lit.next();
            if (pendingPoint == null) {
                // Points within 1e-08 of the last kept point are skipped before a pending point
                // exists.
                if (TrafoUtil.equals(p, lastPoint, 1e-08)) {
                    continue;
                } else {
                    pendingPoint = p;
                    continue;
                }
            }

            // The cross product is not normalized, so the tolerance applies to the spanned area
            // and not to an angle. For example, last (0,0), pending (1,0) and p (2,0) give 0, so
            // pending merges to (1.5,0). A following p (2,1) then gives 1.5*1 - 0*0.5 = 1.5, and
            // (1.5,0) is kept.
            final double crossProduct = Math.abs(pendingPoint.minus(lastPoint).cross(p.minus(pendingPoint)));
            if (crossProduct <= 1e-08) {
                pendingPoint = TrafoUtil.center2D(pendingPoint, p);
            } else {
                result.add(surfaceTransformation.mult(pendingPoint));
                lastPoint = pendingPoint;
                pendingPoint = p;
            }
        }

        // A still pending point is not added; the actual last point closes the list instead.
        result.add(surfaceTransformation.mult(points.get(points.size() - 1)));

        return result;
    }

    /**
     * Transforms the given input control polygon into a transformed output control polygon, given by a backing {@link Indexable}
     * and a {@link PointAccess} implementation.
     *
     * @param poly the source polygon
     * @param tpa the target point access
     * @param trafo the transformation
     * @param <TP> the class of the points in target polygon
     * @param <TMP> the mutable class of transformed points of the target polygon
     * @param <TD> the domain space class of the target polygon
     * @param <SP> the class of the points in source polygon
     * @return the transformed control polygon
     */
    private static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates, SP extends Coordinates>
    ControlPolygon<TP,TMP,TD,IPoint2D,IVector2D> transform(@NotNull final ControlPolygon<SP,?,?,IPoint3D,IVector3D> poly, @NotNull final PointAccess<TP,TMP,TD,IPoint2D,IVector2D> tpa, @NotNull final Transformation3D trafo) {
        // The resulting polygon has the source polygon's size. Each get transforms the source
        // point in 3D and converts the result into the target point class.
        final PointAccess<SP,?,?,?,?> spa = poly.getPointAccess();
        return new ImmutableControlPolygon<>(tpa, new Indexable<TP>() {
            @Override
            public int size() {
                return poly.size();
            }

            @Override
            public TP get(int index) {
                return tpa.from(spa.getTransformedPoint(trafo, poly.get(index)));
            }
        });
    }

    /**
     * If the given dataSurface represents a geometrically planar bilinear NURBS surface, the transformation
     * describing the plane is returned.
     *
     * @param dataSurface the NURBS surface in question
     * @return a transformation 3D if the given surface represents a plane, {@code null} otherwise
     */
    @Nullable
    private static <P extends Coordinates> Transformation3D calculateToPlaneTransform(@NotNull final NurbsSurface<P,?,?> dataSurface) {
        // Only a non-rational degree 1x1 surface with a 2x2 mesh can qualify. Every other surface
        // returns null.
        if (dataSurface.getDegreeU() == 1 && dataSurface.getDegreeV() == 1) {
            final ControlMesh<P,?,?,IPoint3D,IVector3D> mesh = dataSurface.getControlMesh();
            if (mesh.getSizeU() == 2 && mesh.getSizeV() == 2) {
                final PointAccess<P,?,?,IPoint3D,IVector3D> pointAccess = mesh.getPointAccess();
                if (!pointAccess.isRational()) {
                    // Surface is bilinear and non-rational:
                    // Now check whether it is planar, i.e. all four control points lie in a plane.
                    final IPoint3D p00 = pointAccess.projectPoint(mesh.get(0, 0));
                    final IPoint3D p10 = pointAccess.projectPoint(mesh.get(1, 0));
                    final IPoint3D p01 = pointAccess.projectPoint(mesh.get(0, 1));
                    final IPoint3D p11 = pointAccess.projectPoint(mesh.get(1, 1));

                    // Create approximation plane vectors...
                    final IVector3D u = p10.minus(p00);
                    final IVector3D v = p01.minus(p00);

                    // ... and the normal vector.
                    final IVector3D normal = u.cross(v).getNormalized();
                    // A zero normal means u and v are zero or parallel, so the points span no
                    // plane.
                    if (!TrafoUtil.equals(normal, IVector3D.ZERO)) {
                        // Every vector now is not the zero vector.
                        // Now we calculate the transformation into parameter space, using the normal too.
                        // u' = u / |u|² = u / (u0² + u1² + u2²)
                        // v' = v / |v|² = v / (v0² + v1² + v2²)
                        final IVector3D up = u.mult(1.0 / u.lengthSquared());
                        final IVector3D vp = v.mult(1.0 / v.lengthSquared());

                        // We finally obtain a transformation matrix which translates a point into a plane coordinate:
                        // t(p) = ( up · (p - p0), vp · (p - p0), n · (p - p0)) )
                        //      = ( up · p - up · p0, vp · p - vp · p0, n · p - n · p0) )
                        // as
                        // ( up0 up1 up2 -(p0 · up) )       ( p0 )
                        // ( vp0 vp1 vp2 -(p0 · vp) )   *   ( p1 )
                        // (  n0  n1  n2 -(p0 · n) )        ( p2 )
                        // (   0   0  0        1)           (  1 )
                        Transformation3D toPlane = new Matrix3X3(
                                up.getX(), up.getY(), up.getZ(),
                                vp.getX(), vp.getY(), vp.getZ(),
                                normal.getX(), normal.getY(), normal.getZ()).mult(TrafoUtil.createInverseTranslation3D(p00));

                        // The last control point p11 has to be mapped into the plane,
                        // i.e. its z coordinate must be (nearly) 0.
                        final double zComponent = toPlane.mult(p11).getZ();
                        if (Math.abs(zComponent) < 1e-08) {
                            // The transformation into plane coordinates works, i.e. we have
                            // a planar surface.
                            return toPlane;
                        }
                    }
                }
            }
        }

        return null;
    }

    public AcisVertex getStartVertex() {
        // A reversed coedge swaps the edge's vertices. The edge must not be null here.
        return directionReversed ? edge.getEndVertex() : edge.getStartVertex();
    }

    public AcisVertex getEndVertex() {
        return directionReversed ? edge.getStartVertex() : edge.getEndVertex();
    }

    public AcisPoint getStartPoint() {
        return getStartVertex().getPoint();
    }

    public AcisPoint getEndPoint() {
        return getEndVertex().getPoint();
    }

    @NotNull
    public IPoint3D getStartLocation() {
        return getStartPoint().getLocation();
    }

    @NotNull
    public IPoint3D getEndLocation() {
        return getEndPoint().getLocation();
    }

    //-----------------------------------------------------------------------------------------------------------
    //
    // Graphics helper
    //
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection wireframes, @NotNull AcColor parentColor, @NotNull AcColor parentMaterialColor) {
        // The edge is drawn with this coedge's attribute color. The direction plays no part in
        // wireframes.
        final AcColor colorToUse = updateColorFromAttributes(parentColor, parentMaterialColor);
        edge.collectWireframes(wireframes, colorToUse, parentMaterialColor);
    }

    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector collector, @NotNull AcColor parentColor, @NotNull AcColor parentMaterialColor) {
        // For reversed coedges the collector is wrapped so that the edge's curves are inverted
        // before they are collected.
        edge.collectGraphicalItems(
                directionReversed ? new PreparedCurveInversionGraphicalItemCollector(collector) : collector,
                updateColorFromAttributes(parentColor, parentMaterialColor),
                parentMaterialColor);
    }

    //-----------------------------------------------------------------------------------------------------------
    //
    // from AcisEntity
    //
    //-----------------------------------------------------------------------------------------------------------

    @NotNull
    @Override
    public String getTag(int formatVersion) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public Collection<AcisEntity> getSubEntities() {
        // Only the edge and the parameter curve are added. The linked coedges and the owning loop
        // or wire are not.
        final Collection<AcisEntity> result = super.getSubEntities();
        if (edge != null) {
            result.add(edge);
        }
        if (pcurve != null) {
            result.add(pcurve);
        }
        return result;
    }
}
