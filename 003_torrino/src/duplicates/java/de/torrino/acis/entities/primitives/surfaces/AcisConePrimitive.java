/*
 * Models a cone surface as a base ellipse, a taper angle, a U scale and a flag that reverses U.
 * `readDataFrom` and `writeDataTo` handle these fields in the same order, with the U scale and the
 * flag present only from certain file format versions. After them the superclass surface data
 * follows. The point/parameter mapper is built from the ellipse's canonical transformation. It
 * links 3D points to (u, v), where v is the angle around the axis and u runs along the slant of
 * the surface. Wireframe hatching, apex handling and NURBS conversion all rely on this
 * parametrisation.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.PointParamMapper;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisEllipsePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicExtendedInterval;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.PolylineShape;
import de.torrino.geom.ShapeHatcher;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.BasicNurbsSurface;
import de.torrino.geom.nurbs.ConcreteNurbsSurface;
import de.torrino.geom.nurbs.ControlMesh;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Cone surface.
 */
public class AcisConePrimitive extends AcisSurfacePrimitive {
    /**
     * Tag name for the cone primitive.
     */
    public static final String TAG_NAME = "cone";

    //<editor-fold defaultstate="collapsed" desc="binary data components">
    /**
     * The base of the cone.
     */
    private AcisEllipsePrimitive baseEllipse;

    /**
     * The angle of tapering.
     */
    private Angle angle;

    /**
     * Scaling of the U parameter.
     */
    private double uScale;

    /**
     * Tells if the U parametric direction is reversed in comparison with a right-handed parametrisation.
     */
    private boolean reverseU;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="construction">

    @Override
    @SuppressWarnings("override.return")
    public @NotNull String getTag(final int version) {
        // The same tag is returned for every file format version.
        return TAG_NAME;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="data handling">
    @Override
    public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
        // A new ellipse is created on each read, so earlier ellipse data is replaced. The ellipse
        // data comes first in the stream, before the angle.
        this.baseEllipse = new AcisEllipsePrimitive();
        this.baseEllipse.readDataFrom(reader);
        // Java evaluates arguments left to right, so the first double read becomes the first
        // argument and the second double the second. `writeDataTo` writes the sine and then the
        // cosine in that same order, so a read after a write rebuilds the same angle.
        this.angle = Angle.atan2(
                reader.readDouble(),
                reader.readDouble(),
                Angle.ZERO_RADIANS);
        // Older files store no U scale. The length of the ellipse's major axis is used in its
        // place, so u divided by `uScale` in `mapParametricPoint` is measured in base radii.
        if (reader.getFileFormatVersion() >= CONE_SCALING_VERSION) {
            this.uScale = reader.readDouble();
        } else {
            this.uScale = this.baseEllipse.getMajorAxis().length();
        }
        // Files older than `SURFACE_VERSION` have no direction flag and are treated as unreversed.
        if (reader.getFileFormatVersion() >= SURFACE_VERSION) {
            this.reverseU = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
        } else {
            this.reverseU = false;
        }
        // The superclass data comes after the cone-specific fields in the stream, so this call
        // must stay last.
        super.readDataFrom(reader);
    }

    @Override
    public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
        // The order and the version checks mirror `readDataFrom`. If they differ, a file that is
        // written and then read back becomes misaligned.
        this.baseEllipse.writeDataTo(writer);
        // The angle is written as sine then cosine, the order `readDataFrom` expects.
        writer.writeDouble(this.angle.sin());
        writer.writeDouble(this.angle.cos());
        if (writer.getFileFormatVersion() >= CONE_SCALING_VERSION) {
            writer.writeDouble(this.uScale);
        }
        if (writer.getFileFormatVersion() >= SURFACE_VERSION) {
            writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, this.reverseU);
        }
        super.writeDataTo(writer);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="geometry/parametrisation handling">
    @Override
    public @NotNull NamedPropertyList dumpProperties(final int version) {
        // Entries for the U scale and the direction flag are added only for versions that actually
        // store them.
        final NamedPropertyList result = super.dumpProperties(version);
        result.add("Angle", this.angle);
        if (version >= CONE_SCALING_VERSION) {
            result.add("U Scale", this.uScale);
        }
        if (version >= SURFACE_VERSION) {
            result.add("U Direction Reversed?", this.reverseU);
        }
        return result;
    }

    /**
     * Projects a point onto the axis line through the ellipse centre by moving the centre along
     * the normal by the dot product of (point − centre) with the normal. For example, centre
     * (0,0,0), normal (0,0,1) and point (3,4,5) give (0,0,5). The result lies on the axis only
     * when the normal has unit length.
     */
    private IPoint3D mapToNormal(final @NotNull IPoint3D point) {
        final Vector3D normal = new Vector3D(this.baseEllipse.getNormal());
        final Point3D position = new Point3D(this.baseEllipse.getPosition());
        return position.plus(normal.mult(point.minus(position).mult(normal)));
    }

    /**
     * The sine and cosine are computed once and captured by the anonymous mapper. If the ellipse
     * transformation has no inverse, null is returned and no mapper is available.
     */
    @Override
    public @Nullable PointParamMapper getPointParamMapper() {
        final double sa = this.angle.sin();
        final double ca = this.angle.cos();
        final Transformation3D fromCanonical = this.baseEllipse.getFromCanonicalTransformation();
        final Transformation3D toCanonical = fromCanonical.getInverse();
        if (toCanonical == null) {
            return null;
        }
        return new PointParamMapper() {
            @Override
            public Point2D mapPoint(final @NotNull Coordinates3D point) {
                // A new `Point3D` is built from the argument and transformed, so the caller's
                // point is not modified.
                final Point3D canonical = new Point3D(point);
                toCanonical.transform(canonical);
                // v is the polar angle in the canonical xy-plane, in the range (−π, π]. u is the
                // canonical height divided by the cosine of the angle, which is the distance along
                // the slant. For example, with an angle of 60° a height of 1 gives u = 2.
                double v = Math.atan2(canonical.y, canonical.x);
                double u = canonical.z / ca;
                // Reversal only flips the sign of u, matching the negation at the start of
                // `mapParametricPoint`.
                if (AcisConePrimitive.this.reverseU) {
                    u = -u;
                }
                return new Point2D.Double(u, v);
            }

            @Override
            public @NotNull Point3D mapParametricPoint(double u, final double v) {
                if (AcisConePrimitive.this.reverseU) {
                    u = -u;
                }
                // The radius is 1 at u = 0, the base ellipse in canonical space, and grows by
                // sin(angle)/`uScale` per unit of u. For example, `uScale` 2, angle 30° and u = 2
                // give radius 1.5 at height 2·cos 30° ≈ 1.732.
                final double radius = 1.0 + u / AcisConePrimitive.this.uScale * sa;
                final Point3D canonical = new Point3D(
                        radius * Math.cos(v),
                        radius * Math.sin(v),
                        u * ca);
                fromCanonical.transform(canonical);
                return canonical;
            }

            @Override
            public boolean isRightHandedParametric() {
                // The parametrisation counts as right-handed exactly when U is not reversed.
                return !AcisConePrimitive.this.reverseU;
            }
        };
    }

    @Override
    protected ExtendedInterval getExtendedIntervalU() {
        // U is treated as non-periodic, because the cone extends along its axis without repeating.
        return new BasicExtendedInterval(getIntervalU());
    }

    @Override
    protected ExtendedInterval getExtendedIntervalV() {
        // V is an angle around the axis, so its interval gets period 2π.
        return new BasicExtendedInterval(getIntervalV(), Math.PI * 2.0);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="representation handling">

    //<editor-fold defaultstate="collapsed" desc="wireframe handling">
    private static final int MAX_ISO_LINES = 1048576;

    /**
     * Using the origin as the hatch phase puts the constant-v lines on multiples of `vFactor`.
     * These are the same break points at which the constant-u polylines below are split.
     */
    private static final Point2D NULL_POINT = new Point(); // (0,0)

    /**
     * Constant-v lines are straight on a cone, so each needs one wire. Constant-u lines are
     * curves, so they are approximated by polylines stepped at the same v spacing.
     */
    @Override
    protected void addIsoLines(final @NotNull IndexedWireframeCollection collection,
                               final @NotNull Shape parameterPolygon,
                               final @NotNull PointParamMapper mapper,
                               final @NotNull AcColor color) {
        // A parameter polygon with empty bounds produces no wires.
        final Rectangle2D bounds = parameterPolygon.getBounds2D();
        if (bounds.isEmpty()) {
            return;
        }
        // we ignore U dependent accuracy and simply step parametrically within V
        final double vFactor = 2.0 * Math.PI / AcisEllipsePrimitive.calculateSegmentNumber(
                Vector3D.getLength(baseEllipse.getMajorAxis()),
                collection.getAccuracy());

        // isolines are constant v
        final List<Line2D[]> hatchLines = ShapeHatcher.createHatchLinesByAngle(
                parameterPolygon,
                NULL_POINT, // Alignment/phase shift - we take the null point
                0.0, // parametric angle is zero
                vFactor, // default distance
                MAX_ISO_LINES);
        // Each constant-v hatch segment becomes one straight wire between its two mapped end
        // points.
        for (final Line2D[] lines: hatchLines) {
            for (final Line2D line: lines) {
                collection.addWire(
                        mapper.mapParametricPoint(line.getX1(), line.getY1()),
                        mapper.mapParametricPoint(line.getX2(), line.getY2()),
                        color);
            }
        }

        // isolines are constant u
        final List<Line2D[]> vHatchLines = ShapeHatcher.createHatchLinesByAngle(
                parameterPolygon,
                new Point2D.Double(bounds.getMinX(), bounds.getMinY()),
                Math.PI / 2.0,
                bounds.getWidth() / 5.0,
                MAX_ISO_LINES);
        // The hatch is at angle π/2 with a spacing of one fifth of the bounds width, aligned at
        // the lower-left corner. This gives about five constant-u lines across the parameter
        // region.
        for (final Line2D[] lines: vHatchLines) {
            for (final Line2D line: lines) {
                // create polyline
                final Point3D point1 = mapper.mapParametricPoint(line.getX1(), line.getY1());
                // `dx` is the change of u per unit of v, used to follow the hatch segment while
                // stepping in v. For a segment exactly at π/2 it is 0.
                final double dy = line.getY2() - line.getY1();
                final double dx = (line.getX2() - line.getX1()) / dy;
                // `start` is the first multiple of `vFactor` strictly above Y1, and the loop stops
                // before the first multiple at or above Y2. For example, with `vFactor` 0.5, Y1
                // 0.2 and Y2 1.3 this gives start 1 and end 3, so intermediate points are placed
                // at v = 0.5 and 1.0. If Y2 is not above Y1, no intermediate points are made and
                // one straight wire results.
                final int start = (int) Math.floor(line.getY1() / vFactor) + 1;
                final int end = (int) Math.ceil(line.getY2() / vFactor);
                Point3D lastPoint = point1;
                for (int n = start; n < end; ++n) {
                    final double y = n * vFactor;
                    final Point3D point2 = mapper.mapParametricPoint(line.getX1() + dx * (y - line.getY1()), y);
                    collection.addWire(lastPoint, point2, color);
                    lastPoint = point2;
                }
                // The last wire ends exactly at the segment's end point, which is usually not on
                // the `vFactor` grid.
                collection.addWire(lastPoint, mapper.mapParametricPoint(line.getX2(), line.getY2()), color);
            }
        }
    }
    //</editor-fold>

    @Override
    @SuppressWarnings("override.return")
    protected PolylineShape getParameterPolygon(@NotNull final AcisCoedge coedge) {
        // Builds the coedge's outline in (u, v) space. Usually this is just its two end points
        // mapped into parameter space. A closed coedge at the cone's apex is treated differently,
        // because there v is undefined.
        final IPoint3D startLocation = coedge.getStartVertex().getPoint().getLocation();
        final IPoint3D endLocation = coedge.getEndVertex().getPoint().getLocation();
        final PolylineShape result = GeometryTool.createPolyline(2);
        // An angle of 0 means the radius never shrinks, so no apex exists. The check also keeps
        // the apex computation from dividing by a zero tangent.
        if (startLocation.equals(endLocation) && this.angle.radians() != 0.0) {
            // this is an apex vertex
            // Normally, the parameter curves degenerates from the poles. Unfortunately the parameter of
            // the pole is undefined. In this case, the trick is to fill the parameter space with lines.
            final IPoint3D A = this.baseEllipse.getPosition();
            final double r = this.baseEllipse.getMajorAxis().length();
            final IVector3D zVector = this.baseEllipse.getNormal().getNormalized();
            // find apex position of the cone corresponding to the default parametrisation and zVector:
            final IPoint3D Apex = A.minus(zVector.mult(r / this.angle.tan()));
            // the apex is only real if the vertex is very close to it (cause of rounding errors in ACIS files)
            if (Apex.minus(startLocation).length() < 0.0001 * r) {
                // yes, it is really the apex
                final double u = Apex.minus(A).mult(zVector) / this.angle.cos();
                // The apex's u is its axial offset from the centre divided by cos(angle), the same
                // formula `mapPoint` uses. Four vertices at constant u, spaced by thirds of 2π,
                // span the full v range at the pole. When U is reversed, u is negated and v runs
                // from 2π down to 0.
                if (this.reverseU) {
                    result.addVertex(-u, Math.PI * 2.0);
                    result.addVertex(-u, Math.PI * 4.0 / 3.0);
                    result.addVertex(-u, Math.PI * 2.0 / 3.0);
                    result.addVertex(-u, 0.0);
                } else {
                    result.addVertex(u, 0.0);
                    result.addVertex(u, Math.PI * 2.0 / 3.0);
                    result.addVertex(u, Math.PI * 4.0 / 3.0);
                    result.addVertex(u, Math.PI * 2.0);
                }
                return result;
            }
        }
        // Any other coedge is represented by its two vertex locations mapped to (u, v).
        final PointParamMapper mapper = getPointParamMapper();
        result.addVertex(mapper.mapPoint(startLocation));
        result.addVertex(mapper.mapPoint(endLocation));
        return result;
    }

    /**
     * Builds a ruled NURBS surface between two control rings: the base ellipse and a scaled copy
     * moved along the axis. It is linear in U over `intervalU` and follows the ellipse's curve
     * over `intervalV`. An unbounded U interval is replaced by [0, 1].
     */
    @Override
    public @Nullable NurbsSurface<?, ?, ?> toNurbsSurface(final @NotNull Interval intervalU,
                                                          final @NotNull Interval intervalV) {
        Interval iU = intervalU;
        if (iU.isUnbound()) {
            iU = Interval.ZERO_ONE;
        }
        // get NURBS representation of the ellipse at intervalV
        final BasicNurbsCurve curve1 = Objects.requireNonNull(this.baseEllipse.toNurbsCurve3D(intervalV, false)).toBasicCurve();
        // Reversal flips the sign of the taper, the same way the mapper negates u.
        final double tan = this.reverseU ? -this.angle.tan() : this.angle.tan();
        // The height vector is the unit normal scaled to `uScale`, pointing against the normal
        // when U is reversed.
        final IPoint3D O = this.baseEllipse.getPosition();
        final IVector3D heightVector = this.baseEllipse.getNormal().getNormalized().mult(this.reverseU ? -this.uScale : this.uScale);
        // The ratio of the radius at height `uScale` to the base radius. For example, r = 2,
        // `uScale` = 2 and a 45° angle give 1 + 2/2·1 = 2.
        final double scaleFactor = 1.0 + this.uScale / this.baseEllipse.getMajorAxis().length() * tan;
        // The transformation is read right to left. It moves the centre O to the origin, scales by
        // `scaleFactor`, then moves the result to O + height. The second ring is therefore
        // concentric with the base, shifted along the axis.
        final BasicNurbsCurve curve2 = curve1.transformed(
                TrafoUtil.createTranslation3D(O.plus(heightVector))
                        .mult(TrafoUtil.createScaling3D(scaleFactor))
                        .mult(TrafoUtil.createInverseTranslation3D(O)));
        // build surface
        final ControlMesh controlMesh = ControlMesh.createFromPolygonsInV(curve1.getPointAccess(),
                curve1.getControlPolygon(),
                curve2.getControlPolygon());
        // The U knot vector has degree 1 with doubled end knots, so U interpolates linearly
        // between the two rings over `iU`.
        final BasicNurbsSurface surf = new ConcreteNurbsSurface<>(controlMesh,
                new KnotVector(1, iU.getStart(), iU.getStart(), iU.getEnd(), iU.getEnd()),
                curve1.getKnotVector());
        // add poles
        if (tan != 0.0) {
            // uVertex is the distance along the axis at which the radius becomes zero; it is then
            // mapped into iU proportionally.
            final double uVertex = -this.baseEllipse.getMajorAxis().length() / tan;
            // `uVertex` is the axial distance from O at which the radius reaches zero. Its
            // fraction of the height vector's length is mapped proportionally into `iU`. For
            // example, r = 2, tan = 1, `uScale` = 2 and `iU` = [0, 1] give `uVertex` −2, a pole 2
            // units against the height vector, at parameter −1.
            surf.addSingularity(new Singularity(Singularity.Type.UPole,
                    O.plus(heightVector.mult(uVertex / heightVector.length())),
                    iU.getStart() + uVertex / heightVector.length() * iU.getExtent(),
                    curve1.getParameterInterval()));
        }

        // The reverse flag is passed on as the surface's normal inversion.
        surf.setNormalInversion(this.reverseU);

        return surf;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="modification handling">
    @Override
    public void translateDirect(final double dx, final double dy, final double dz) {
        // Every other quantity of the cone is relative to the base ellipse, so moving the ellipse
        // moves the whole surface.
        this.baseEllipse.translateDirect(dx, dy, dz);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="sub-element handling">
    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
        // The base ellipse is the only contained primitive.
        return Collections.singleton(NamedReference.make("Base Ellipse", this.baseEllipse));
    }

    @Override
    public @NotNull Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
        // A cone refers to no sub-primitives.
        return NO_REFERENCED_SUB_PRIMITIVES;
    }
    //</editor-fold>
}
