package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Pair;
import de.torrino.generics.mda.TwoDimensionalArray;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.Interval;
import de.torrino.geom.ListPolyline3D;
import de.torrino.geom.Polyline3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A NURBS surface: a mapping of the parameters {@code (u, v)} to points, defined by a control
 * mesh and a knot vector for each parameter direction.
 *
 * @param <P>  point type of the control mesh
 * @param <MP> mutable point type
 * @param <D>  derivative type
 */
public interface NurbsSurface<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates>
{
    @NotNull KnotVector getKnotVectorU();

    @NotNull KnotVector getKnotVectorV();

    @NotNull Interval getParameterIntervalU();

    @NotNull Interval getParameterIntervalV();

    /**
     * @param u U parameter
     * @param v V parameter
     * @return {@code true} if the surface is defined at the given parameters
     */
    boolean isValidParameter(double u, double v);

    @NotNull ControlMesh<P, MP, D> getControlMesh();

    /**
     * @param u U parameter
     * @param v V parameter
     * @return the surface point at the given parameters
     */
    @NotNull P calcPoint(double u, double v);

    /**
     * @return this surface as a basic surface
     */
    @NotNull BasicNurbsSurface<P, MP, D> toBasicSurface();

    /**
     * @return this surface restricted to the given parameter ranges
     */
    @NotNull NurbsSurface<P, MP, D> withPartialRanges(double uMin, double uMax, double vMin, double vMax);

    /**
     * Calculates the point and the partial derivatives {@code S(k,l)} with {@code k + l <= numDers}.
     * @param u U parameter
     * @param v V parameter
     * @param numDers the maximal derivation order
     * @return point and derivatives
     */
    @NotNull PointAndDerivatives<P, D> calcDerivatives(double u, double v, int numDers);

    /** @return the surface with U and V swapped */
    @NotNull NurbsSurface<P, MP, D> transposed();

    @NotNull List<Singularity> getSingularities();

    @NotNull NurbsSurface<P, MP, D> performKnotInsertionU(double u, int repeats);

    @NotNull NurbsSurface<P, MP, D> performKnotInsertionV(double v, int repeats);

    @NotNull NurbsSurface<P, MP, D> transformed(@NotNull Transformation3D transformation);

    @NotNull NurbsSurface<?, ?, ?> transformed3D(@NotNull Transformation3D transformation);

    @NotNull NurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> projected(@NotNull Transformation3D transformation);

    /** @return {@code true} if the normals of this surface point to the other side */
    boolean hasInverseOrientation();

    @NotNull
    default PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess()
    {
        return getControlMesh().getPointAccess();
    }

    default int getDegreeU()
    {
        return getKnotVectorU().getDegree();
    }

    default int getDegreeV()
    {
        return getKnotVectorV().getDegree();
    }

    @NotNull
    default P calcPoint(@NotNull Coordinates2D parameters)
    {
        return calcPoint(parameters.getX(), parameters.getY());
    }

    @NotNull
    default IPoint3D calcPoint3D(double u, double v)
    {
        return getPointAccess().projectPoint(calcPoint(u, v));
    }

    @NotNull
    default IPoint3D calcPoint3D(@NotNull Coordinates2D parameters)
    {
        return calcPoint3D(parameters.getX(), parameters.getY());
    }

    /**
     * Calculates the point and all partial derivatives {@code S(k,l)} with {@code k, l <= count}.
     * @param u U parameter
     * @param v V parameter
     * @param count the maximal derivation order in each direction
     * @return point and derivatives
     */
    @NotNull
    default PointAndDerivatives<P, D> calcDerivatives2(double u, double v, int count)
    {
        // S(k,l) with k, l <= count needs k + l up to 2 * count. For example, count = 2 requests
        // order 4, which includes S(2,2).
        return calcDerivatives(u, v, 2 * count);
    }

    /**
     * @return the control polygons running in U direction, one for each V index of the control mesh
     */
    @NotNull
    default Indexable<ControlPolygon<P, MP, D, IPoint3D, IVector3D>> getControlPolygonsInU()
    {
        final ControlMesh<P, MP, D> mesh = getControlMesh();
        // Polygon number v collects mesh.get(u, v) over all u. Both levels are views built through
        // viewByIndex.
        return Indexable.viewByIndex(mesh.getSizeV(), v -> mesh.getControlPolygonFrom(Indexable.viewByIndex(mesh.getSizeU(), u -> mesh.get(u, v))));
    }

    /**
     * @return the control polygons running in V direction, one for each U index of the control mesh
     */
    @NotNull
    default Indexable<ControlPolygon<P, MP, D, IPoint3D, IVector3D>> getControlPolygonsInV()
    {
        final ControlMesh<P, MP, D> mesh = getControlMesh();
        return Indexable.viewByIndex(mesh.getSizeU(), u -> mesh.getControlPolygonFrom(Indexable.viewByIndex(mesh.getSizeV(), v -> mesh.get(u, v))));
    }

    /**
     * @param pointIndex U index in the control mesh
     * @return the curve in V direction defined by the control points with the given U index
     */
    @NotNull
    default ConcreteNurbsCurve<P, MP, D, IPoint3D, IVector3D> getControlPointCurveAtU(int pointIndex)
    {
        return new ConcreteNurbsCurve<>(getKnotVectorV(), getControlPolygonsInV().get(pointIndex));
    }

    /**
     * @param pointIndex V index in the control mesh
     * @return the curve in U direction defined by the control points with the given V index
     */
    @NotNull
    default ConcreteNurbsCurve<P, MP, D, IPoint3D, IVector3D> getControlPointCurveAtV(int pointIndex)
    {
        return new ConcreteNurbsCurve<>(getKnotVectorU(), getControlPolygonsInU().get(pointIndex));
    }

    /**
     * @param u the U parameter
     * @return the iso curve running in V direction at the given U, {@code null} if u is invalid
     */
    @Nullable
    default NurbsCurve<P, MP, D, IPoint3D, IVector3D> calcIsoCurveAtU(double u)
    {
        final KnotVector knotsU = getKnotVectorU();
        // Outside the U knot range there is no iso curve, and the fit point methods below then
        // yield an empty result.
        if (!knotsU.isInRange(u))
        {
            return null;
        }
        final List<P> points = new ArrayList<>();
        // Evaluating each U polygon at u gives one point per V index. Together these points form
        // the control polygon of the iso curve, which is why it uses the V knot vector.
        for (ControlPolygon<P, MP, D, IPoint3D, IVector3D> polygon : getControlPolygonsInU())
        {
            points.add(polygon.calcPoint(u, knotsU));
        }
        return new ConcreteNurbsCurve<>(getKnotVectorV(), getControlMesh().getControlPolygonFrom(Indexable.viewList(points)));
    }

    /**
     * @param v the V parameter
     * @return the iso curve running in U direction at the given V, {@code null} if v is invalid
     */
    @Nullable
    default NurbsCurve<P, MP, D, IPoint3D, IVector3D> calcIsoCurveAtV(double v)
    {
        final KnotVector knotsV = getKnotVectorV();
        if (!knotsV.isInRange(v))
        {
            return null;
        }
        final List<P> points = new ArrayList<>();
        for (ControlPolygon<P, MP, D, IPoint3D, IVector3D> polygon : getControlPolygonsInV())
        {
            points.add(polygon.calcPoint(v, knotsV));
        }
        return new ConcreteNurbsCurve<>(getKnotVectorU(), getControlMesh().getControlPolygonFrom(Indexable.viewList(points)));
    }

    @NotNull
    default Indexable<P> calcIsoFitPointsAtU(double u, @NotNull FitAccuracy fitAccuracy)
    {
        final NurbsCurve<P, MP, D, IPoint3D, IVector3D> iso = calcIsoCurveAtU(u);
        return iso == null ? Indexable.emptyIndexable() : iso.calcFitPoints(fitAccuracy);
    }

    @NotNull
    default Indexable<P> calcIsoFitPointsAtV(double v, @NotNull FitAccuracy fitAccuracy)
    {
        final NurbsCurve<P, MP, D, IPoint3D, IVector3D> iso = calcIsoCurveAtV(v);
        return iso == null ? Indexable.emptyIndexable() : iso.calcFitPoints(fitAccuracy);
    }

    @NotNull
    default Indexable<IPoint3D> calcIsoFitPointsAtU3D(double u, @NotNull FitAccuracy fitAccuracy)
    {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> access = getPointAccess();
        return calcIsoFitPointsAtU(u, fitAccuracy).view(access::projectPoint);
    }

    @NotNull
    default Indexable<IPoint3D> calcIsoFitPointsAtV3D(double v, @NotNull FitAccuracy fitAccuracy)
    {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> access = getPointAccess();
        return calcIsoFitPointsAtV(v, fitAccuracy).view(access::projectPoint);
    }

    /**
     * Calculates the control points of the partial derivative surfaces {@code S(k,l)}, with
     * {@code k <= uOrder} and {@code l <= vOrder}, for the control points starting at the given
     * indexes (The NURBS Book, algorithm A3.7).
     * @param uOrder maximal derivation order in U
     * @param vOrder maximal derivation order in V
     * @param firstUIndex first U index of the control points
     * @param firstVIndex first V index of the control points
     * @param count number of control points in each direction
     * @return the control meshes, at {@code (k, l)} the one of {@code S(k,l)}
     */
    @NotNull
    default TwoDimensionalArray<MutableControlMesh<P, MP, D>> calcDerivativeControlPoints(int uOrder, int vOrder, int firstUIndex, int firstVIndex, int count)
    {
        final ControlMesh<P, MP, D> mesh = getControlMesh();
        final PointAccess<P, MP, D, IPoint3D, IVector3D> access = getPointAccess();
        final Indexable<Coordinate> coords = access.getAllCoordinates();
        final int p = getDegreeU();
        final int q = getDegreeV();
        final KnotVector knotsU = getKnotVectorU();
        final KnotVector knotsV = getKnotVectorV();
        // The block is clamped to the points left in the mesh. If the start index is past the end,
        // the size is zero or negative and the loops below do not run.
        final int sizeU = Math.min(count, mesh.getSizeU() - firstUIndex);
        final int sizeV = Math.min(count, mesh.getSizeV() - firstVIndex);
        final TwoDimensionalArray<MutableControlMesh<P, MP, D>> result = new TwoDimensionalArray<>(uOrder + 1, vOrder + 1);
        // derivatives in U direction of the original points
        List<P> previous = new ArrayList<>();
        for (int j = 0; j < sizeV; ++j)
        {
            for (int i = 0; i < sizeU; ++i)
            {
                previous.add(mesh.get(firstUIndex + i, firstVIndex + j));
            }
        }
        int nu = sizeU;
        for (int k = 0; k <= uOrder; ++k)
        {
            if (k > 0)
            {
                final List<P> next = new ArrayList<>();
                for (int j = 0; j < sizeV; ++j)
                {
                    for (int i = 0; i < nu - 1; ++i)
                    {
                        final int r = firstUIndex + i;
                        // Each U derivative order combines neighbouring points with the factor (p
                        // - k + 1) / (u[r+p+1] - u[r+k]), following algorithm A3.7.
                        final double f = (p - k + 1) / (knotsU.getKnot(r + p + 1) - knotsU.getKnot(r + k));
                        next.add(difference(access, coords, previous.get(j * nu + i + 1), previous.get(j * nu + i), f));
                    }
                }
                previous = next;
                // Each derivation in U leaves one point fewer per row. For example, 4 points give
                // 4, 3 and 2 points for k = 0, 1, 2.
                --nu;
            }
            // derivatives in V direction of the U derivative
            List<P> vPrevious = previous;
            // The V derivation starts again from the current U derivative points. Entry (k, l) is
            // therefore the V derivative of order l of the U derivative of order k.
            int nv = sizeV;
            for (int l = 0; l <= vOrder; ++l)
            {
                if (l > 0)
                {
                    final List<P> next = new ArrayList<>();
                    for (int j = 0; j < nv - 1; ++j)
                    {
                        final int s = firstVIndex + j;
                        final double f = (q - l + 1) / (knotsV.getKnot(s + q + 1) - knotsV.getKnot(s + l));
                        for (int i = 0; i < nu; ++i)
                        {
                            // (j + 1) * nu + i is the neighbour of (i, j) in V direction within
                            // the same layout.
                            next.add(difference(access, coords, vPrevious.get((j + 1) * nu + i), vPrevious.get(j * nu + i), f));
                        }
                    }
                    vPrevious = next;
                    --nv;
                }
                // The row length is never allowed to go negative, even when uOrder exceeds the
                // available points.
                result.setElementAt(new MutableControlMesh<>(access, Math.max(nu, 0), vPrevious), k, l);
            }
        }
        return result;
    }

    /**
     * @return {@code f * (a - b)}
     */
    @NotNull
    private static <P extends Coordinates, MP extends MutableCoordinates> P difference(@NotNull PointAccess<P, MP, ?, ?, ?> access,
                                                                                     @NotNull Indexable<Coordinate> coords,
                                                                                     @NotNull P a, @NotNull P b, double f)
    {
        final MP result = access.makeMutablePoint();
        // The delta is taken as a - b, then scaled by f.
        MutableCoordinates.setDelta(coords, result, a, b);
        MutableCoordinates.mult(coords, result, f);
        return access.toElement(result);
    }

    /**
     * A surface is simple planar if it is a parallelogram: a non-rational bilinear surface with
     * opposite edges of the same length and direction. Its mapping is then affine.
     * @return {@code true} for a simple planar surface
     */
    default boolean isSimplePlanar()
    {
        final ControlMesh<P, MP, D> mesh = getControlMesh();
        // Only a non-rational bilinear patch with a 2x2 mesh can qualify; everything else returns
        // false without looking at the points.
        if (getDegreeU() != 1 || getDegreeV() != 1 || mesh.getSizeU() != 2 || mesh.getSizeV() != 2 || getPointAccess().isRational())
        {
            return false;
        }
        final IPoint3D p00 = mesh.getPoint3D(0, 0);
        final IPoint3D p10 = mesh.getPoint3D(1, 0);
        final IPoint3D p01 = mesh.getPoint3D(0, 1);
        final IPoint3D p11 = mesh.getPoint3D(1, 1);
        // d = (p11 - p10) - (p01 - p00) is zero exactly when opposite edges match in length and
        // direction.
        final IVector3D d = p11.minus(p10).minus(p01.minus(p00));
        final double size = p10.minus(p00).length() + p01.minus(p00).length();
        // The tolerance is relative to the edge lengths: edges of length 3 and 4 allow |d| up to
        // 7e-12. The cross product test rejects patches whose edges are collinear.
        return size > 0.0 && d.length() <= 1e-12 * size && !p10.minus(p00).cross(p01.minus(p00)).isZero();
    }

    /**
     * Returns the affine transformations between the parameter plane and a
     * {@link #isSimplePlanar() simple planar} surface.
     * @return first: from 3D space to the parameter plane (z is the distance from the surface),
     *         second: from the parameter plane to 3D space
     * @throws IllegalStateException if this surface is not simple planar
     */
    @NotNull
    default Pair<Transformation3D> getToAndFromPlanarSurfaceTransformation()
    {
        if (!isSimplePlanar())
        {
            throw new IllegalStateException("Surface is not simple planar!");
        }
        final ControlMesh<P, MP, D> mesh = getControlMesh();
        final Interval iu = getKnotVectorU().getParameterInterval();
        final Interval iv = getKnotVectorV().getParameterInterval();
        final IPoint3D p00 = mesh.getPoint3D(0, 0);
        // a and b are the derivatives per parameter unit. For example, an edge of length 4 over a
        // U interval of extent 2 gives |a| = 2.
        final IVector3D a = mesh.getPoint3D(1, 0).minus(p00).mult(1.0 / iu.getExtent());
        final IVector3D b = mesh.getPoint3D(0, 1).minus(p00).mult(1.0 / iv.getExtent());
        final IVector3D n = a.cross(b).getNormalized();
        // The origin is chosen so that o + a*uStart + b*vStart = p00, which makes the interval
        // start map onto the first control point.
        final IPoint3D o = p00.minus(a.mult(iu.getStart())).minus(b.mult(iv.getStart()));
        // The columns are a, b, n and o, so (u, v, z) maps to o + u*a + v*b + z*n. n is a unit
        // vector perpendicular to a and b, so z is the signed distance along the normal.
        final Transformation3D from = new Matrix4X3(a.getX(), b.getX(), n.getX(), o.getX(),
                                                    a.getY(), b.getY(), n.getY(), o.getY(),
                                                    a.getZ(), b.getZ(), n.getZ(), o.getZ());
        // The inverse goes first because the pair is ordered (to parameter plane, from parameter
        // plane).
        return Pair.createPair(from.getInverse(), from);
    }

    /**
     * @param paramCurve a curve in the parameter space of this surface
     * @return the curve on this surface
     */
    @NotNull
    default ParametricCurve<P, MP, D, IPoint3D, IVector3D> paramCurve(@NotNull ParametricCurve<?, ?, ?, IPoint2D, IVector2D> paramCurve)
    {
        return new CurveOnSurface<>(this, paramCurve);
    }

    /**
     * Calculates a mesh of iso lines: the boundary of the surface and equidistant iso lines in
     * both parameter directions.
     * @param uSteps number of iso lines at U parameters
     * @param vSteps number of iso lines at V parameters
     * @param accuracy accuracy of the line fit points
     * @return the iso line mesh
     */
    @NotNull
    default IsoMesh calcIsoLineMesh(int uSteps, int vSteps, @NotNull FitAccuracy accuracy)
    {
        final Interval iu = getParameterIntervalU();
        final Interval iv = getParameterIntervalV();
        final List<List<IPoint3D>> boundaries = new ArrayList<>();
        // The boundaries are added in the order u start, u end, v start, v end.
        for (double u : new double[] { iu.getStart(), iu.getEnd() })
        {
            boundaries.add(new ArrayList<>(calcIsoFitPointsAtU3D(u, accuracy).asList()));
        }
        for (double v : new double[] { iv.getStart(), iv.getEnd() })
        {
            boundaries.add(new ArrayList<>(calcIsoFitPointsAtV3D(v, accuracy).asList()));
        }
        final IsoMesh mesh = new IsoMesh(boundaries);
        final boolean periodicU = getKnotVectorU().isPeriodic();
        final boolean periodicV = getKnotVectorV().isPeriodic();
        // periodic directions: the end line equals the start line, so it is left out
        final double du = iu.getExtent() / (periodicU ? uSteps : Math.max(1, uSteps - 1));
        final double dv = iv.getExtent() / (periodicV ? vSteps : Math.max(1, vSteps - 1));
        for (int i = 0; i < uSteps; ++i)
        {
            final double u = iu.getStart() + i * du;
            mesh.addLineAtU(u, calcIsoFitPointsAtU3D(u, accuracy));
        }
        for (int i = 0; i < vSteps; ++i)
        {
            final double v = iv.getStart() + i * dv;
            mesh.addLineAtV(v, calcIsoFitPointsAtV3D(v, accuracy));
        }
        return mesh;
    }

    /**
     * Calculates a mesh of iso lines.
     * @param uSteps number of iso lines at U parameters
     * @param vSteps number of iso lines at V parameters
     * @param fitAccuracy accuracy of the line fit points
     * @param knotAccuracy accuracy used for the knots
     * @return the iso line mesh
     */
    @NotNull
    default IsoMesh calcIsoLineMesh(int uSteps, int vSteps, @NotNull Accuracy fitAccuracy, @NotNull Accuracy knotAccuracy)
    {
        return calcIsoLineMesh(uSteps, vSteps, new FitAccuracy(fitAccuracy, knotAccuracy));
    }

    /**
     * Creates a surface of revolution by rotating a curve around an axis.
     * @param curve the rotated curve, parametrized in U
     * @param origin a point on the axis
     * @param axis the axis direction
     * @param startAngle the angle where the rotation starts, i.e. {@code v = 0}
     * @param arcAngle the angle of the rotation
     * @return the surface
     */
    @NotNull
    static ConcreteNurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> createSurfaceOfRevolution(
            @NotNull BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> curve,
            @NotNull IPoint3D origin, @NotNull IVector3D axis,
            @NotNull Angle startAngle, @NotNull Angle arcAngle)
    {
        // The curve is converted to a rational 3D basic curve first, which is the form the
        // prepared method takes.
        return ConcreteNurbsSurface.createSurfaceOfRevolutionPrepared(curve.toRational3D().toBasicNurbsCurve(), origin, axis, startAngle, arcAngle);
    }

    /**
     * The point and the partial derivatives of a surface at a parameter pair.
     * @param <P> point type
     * @param <D> derivative type
     */
    class PointAndDerivatives<P extends Coordinates, D extends Coordinates>
    {
        @NotNull
        final P point;
        @NotNull
        final ControlMesh.Derivatives<D> derivatives;

        /**
         * @param u U parameter
         * @param v V parameter
         * @param point the surface point
         * @param zeroDerivative the value for derivatives not set
         * @param sizeU number of derivation orders in U, the point included
         * @param sizeV number of derivation orders in V, the point included
         */
        public PointAndDerivatives(double u, double v, @NotNull P point, @NotNull D zeroDerivative, int sizeU, int sizeV)
        {
            this.point = point;
            this.derivatives = new ControlMesh.Derivatives<>(u, v, sizeU, sizeV, zeroDerivative);
        }

        private PointAndDerivatives(@NotNull P point, @NotNull ControlMesh.Derivatives<D> derivatives)
        {
            this.point = point;
            this.derivatives = derivatives;
        }

        public double getU()
        {
            return derivatives.getParameterValueU();
        }

        public double getV()
        {
            return derivatives.getParameterValueV();
        }

        @NotNull
        public P getPoint()
        {
            return point;
        }

        /**
         * @param derU derivation order in U
         * @param derV derivation order in V
         * @return the partial derivative, the point for {@code (0, 0)}
         */
        @NotNull
        public Coordinates getDerivative(int derU, int derV)
        {
            // The point is kept apart from the derivative table, so (0, 0) is answered from it.
            return derU == 0 && derV == 0 ? point : derivatives.get(derU, derV);
        }

        /**
         * @param access the point access
         * @param transformation a transformation
         * @return point and derivatives transformed
         */
        @NotNull
        public PointAndDerivatives<P, D> transformed(@NotNull PointAccess<P, ?, D, ?, ?> access, @NotNull Transformation3D transformation)
        {
            return new PointAndDerivatives<>(access.getTransformedPoint(transformation, point), derivatives.transformed(access, transformation));
        }
    }

    /**
     * A surface point precalculated at a parameter pair, used to find start values for projections.
     * @param <P> point type
     * @param <MP> mutable point type
     * @param <D> derivative type
     */
    class PrecalcPoint<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates>
    {
        @NotNull
        final NurbsSurface<P, MP, D> surface;
        final double u;
        final double v;
        @NotNull
        final IPoint3D point;

        public PrecalcPoint(@NotNull NurbsSurface<P, MP, D> surface, double u, double v)
        {
            this.surface = surface;
            this.u = u;
            this.v = v;
            // The 3D point is evaluated once here and reused by every projection info built from
            // this object.
            this.point = surface.calcPoint3D(u, v);
        }

        public double getU()
        {
            return u;
        }

        public double getV()
        {
            return v;
        }

        @NotNull
        public IPoint3D getPoint()
        {
            return point;
        }
    }

    /**
     * Information about the projection of a point onto a surface at a parameter pair,
     * including the parameters of the next Newton step towards the nearest surface point.
     */
    class ProjectionInfo implements Comparable<ProjectionInfo>
    {
        /** The point to project. */
        @NotNull
        final IPoint3D target;
        @NotNull
        final SquaredDistanceFunction squaredDistanceFunction;
        /** The surface point at the parameters of this info. */
        @NotNull
        final PrecalcPoint<?, ?, ?> precalcPoint;
        final double distanceSquared;
        /** Absolute cosine between the U derivative and the delta to the target. */
        final double absCosineU;
        /** Absolute cosine between the V derivative and the delta to the target. */
        final double absCosineV;
        final double nextU;
        final double nextV;
        final double derivativeU1LenSquared;
        final double derivativeV1LenSquared;

        public ProjectionInfo(@NotNull PrecalcPoint<?, ?, ?> precalcPoint, @NotNull SquaredDistanceFunction squaredDistanceFunction, @NotNull IPoint3D target)
        {
            this.target = target;
            this.squaredDistanceFunction = squaredDistanceFunction;
            this.precalcPoint = precalcPoint;
            final NurbsSurface<?, ?, ?> surface = precalcPoint.surface;
            final double u = precalcPoint.u;
            final double v = precalcPoint.v;
            final IPoint3D s = precalcPoint.point;
            this.distanceSquared = squaredDistanceFunction.distSquared(s, target);
            // first and second partial derivatives by central differences
            final double hu = 1e-5 * Math.max(surface.getParameterIntervalU().getExtent(), 1e-10);
            final double hv = 1e-5 * Math.max(surface.getParameterIntervalV().getExtent(), 1e-10);
            final IPoint3D su0 = surface.calcPoint3D(u - hu, v);
            final IPoint3D su1 = surface.calcPoint3D(u + hu, v);
            final IPoint3D sv0 = surface.calcPoint3D(u, v - hv);
            final IPoint3D sv1 = surface.calcPoint3D(u, v + hv);
            // Only the point at (u+h, v+h) is needed extra. The mixed derivative is the one-sided
            // difference (S(u+h,v+h) - S(u+h,v) - S(u,v+h) + S(u,v)) / (hu*hv).
            final IPoint3D suv = surface.calcPoint3D(u + hu, v + hv);
            final IVector3D du = su1.minus(su0).mult(0.5 / hu);
            final IVector3D dv = sv1.minus(sv0).mult(0.5 / hv);
            // Second derivative by central difference: (S(u+h) - 2 S(u) + S(u-h)) / h^2.
            final IVector3D duu = su1.minus(s).minus(s.minus(su0)).mult(1.0 / (hu * hu));
            final IVector3D dvv = sv1.minus(s).minus(s.minus(sv0)).mult(1.0 / (hv * hv));
            final IVector3D duv = suv.minus(su1).minus(sv1.minus(s)).mult(1.0 / (hu * hv));
            final IVector3D delta = s.minus(target);
            this.derivativeU1LenSquared = du.mult(du);
            this.derivativeV1LenSquared = dv.mult(dv);
            final double deltaLen = delta.length();
            // When either vector has zero length the cosine is set to 0 instead of dividing by
            // zero.
            this.absCosineU = deltaLen == 0.0 || derivativeU1LenSquared == 0.0 ? 0.0 : Math.abs(du.mult(delta)) / (Math.sqrt(derivativeU1LenSquared) * deltaLen);
            this.absCosineV = deltaLen == 0.0 || derivativeV1LenSquared == 0.0 ? 0.0 : Math.abs(dv.mult(delta)) / (Math.sqrt(derivativeV1LenSquared) * deltaLen);
            // Newton step minimizing |S(u,v) - target|^2
            final double gu = du.mult(delta);
            final double gv = dv.mult(delta);
            final double huu = derivativeU1LenSquared + duu.mult(delta);
            final double hvv = derivativeV1LenSquared + dvv.mult(delta);
            final double huv = du.mult(dv) + duv.mult(delta);
            final double det = huu * hvv - huv * huv;
            // The 2x2 system is solved by Cramer's rule, so a zero or non-finite determinant has
            // to take the fallback path.
            if (det != 0.0 && Double.isFinite(det))
            {
                this.nextU = u - (hvv * gu - huv * gv) / det;
                this.nextV = v - (huu * gv - huv * gu) / det;
            }
            else
            {
                // degenerated: step along the gradient
                this.nextU = derivativeU1LenSquared == 0.0 ? u : u - gu / derivativeU1LenSquared;
                this.nextV = derivativeV1LenSquared == 0.0 ? v : v - gv / derivativeV1LenSquared;
            }
        }

        public <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> ProjectionInfo(@NotNull NurbsSurface<P, MP, D> surface,
                                                                                                          @NotNull SquaredDistanceFunction squaredDistanceFunction,
                                                                                                          @NotNull IPoint3D target, double u, double v)
        {
            this(new PrecalcPoint<>(surface, u, v), squaredDistanceFunction, target);
        }

        /**
         * @param transformation a transformation
         * @return the projection info for the transformed surface and target at the same parameters
         */
        @NotNull
        public ProjectionInfo transformed(@NotNull Transformation3D transformation)
        {
            // Everything is recomputed on the transformed surface, including the surface point and
            // all derivative samples.
            return new ProjectionInfo(precalcPoint.surface.transformed(transformation), squaredDistanceFunction,
                                      transformation.mult(target), precalcPoint.u, precalcPoint.v);
        }

        /**
         * @param newTarget another point to project
         * @return the projection info for the other point at the same parameters
         */
        @NotNull
        public ProjectionInfo forTarget(@NotNull IPoint3D newTarget)
        {
            // The precalculated surface point is reused. Only the target-dependent values and the
            // derivative samples are evaluated again.
            return new ProjectionInfo(precalcPoint, squaredDistanceFunction, newTarget);
        }

        /**
         * @param coordinate {@link Coordinate#X} for U, {@link Coordinate#Y} for V
         * @return the parameter
         */
        public double getParam(@NotNull Coordinate coordinate)
        {
            // Only X and Y name a parameter; any other coordinate throws.
            switch (coordinate)
            {
                case X:
                    return precalcPoint.u;
                case Y:
                    return precalcPoint.v;
                default:
                    throw new IllegalArgumentException("No parameter for coordinate " + coordinate);
            }
        }

        @Override
        public int compareTo(@NotNull ProjectionInfo other)
        {
            // Infos are ordered by distance alone. Two infos at different parameters but equal
            // distance compare as 0, which matters in sorted sets.
            return Double.compare(distanceSquared, other.distanceSquared);
        }

        public double getU()
        {
            return precalcPoint.u;
        }

        public double getV()
        {
            return precalcPoint.v;
        }

        /** @return the parameters of the surface point */
        @NotNull
        public IPoint2D getParameterPosition()
        {
            return new ImmutablePoint2D(precalcPoint.u, precalcPoint.v);
        }

        /** @return the surface point */
        @NotNull
        public IPoint3D getPosition()
        {
            return precalcPoint.point;
        }

        @NotNull
        public IPoint3D getTarget()
        {
            return target;
        }

        public double getDistanceSquared()
        {
            return distanceSquared;
        }

        @Override
        public String toString()
        {
            return String.format("ProjectionInfo(u=%s, v=%s, distSq=%s)", precalcPoint.u, precalcPoint.v, distanceSquared);
        }
    }

    /**
     * A mesh of iso lines of a surface, with the boundary lines.
     */
    class IsoMesh
    {
        @NotNull
        private final List<Polyline3D<IPoint3D>> boundaries;
        /**
         * The TreeMap keeps lines ordered by parameter. A parameter can hold several lines.
         */
        @NotNull
        private final Map<Double, List<Polyline3D<IPoint3D>>> linesAtU = new TreeMap<>();
        @NotNull
        private final Map<Double, List<Polyline3D<IPoint3D>>> linesAtV = new TreeMap<>();

        /**
         * @param boundaries the boundary lines, each as list of points
         */
        public IsoMesh(@NotNull List<? extends List<IPoint3D>> boundaries)
        {
            // Each boundary point list is copied into a new polyline.
            this.boundaries = new ArrayList<>(boundaries.size());
            for (List<IPoint3D> b : boundaries)
            {
                this.boundaries.add(new ListPolyline3D(b));
            }
        }

        /**
         * Used only by transformed, which fills the fields itself.
         */
        private IsoMesh()
        {
            this.boundaries = new ArrayList<>();
        }

        /**
         * Adds a line running in V direction at the given U.
         * @param u the U parameter
         * @param points the points of the line
         */
        public void addLineAtU(double u, @NotNull Iterable<? extends IPoint3D> points)
        {
            linesAtU.computeIfAbsent(u, k -> new ArrayList<>()).add(toPolyline(points));
        }

        /**
         * Adds a line running in U direction at the given V.
         * @param v the V parameter
         * @param points the points of the line
         */
        public void addLineAtV(double v, @NotNull Iterable<? extends IPoint3D> points)
        {
            linesAtV.computeIfAbsent(v, k -> new ArrayList<>()).add(toPolyline(points));
        }

        @NotNull
        private static Polyline3D<IPoint3D> toPolyline(@NotNull Iterable<? extends IPoint3D> points)
        {
            final ListPolyline3D polyline = new ListPolyline3D();
            for (IPoint3D p : points)
            {
                polyline.add(p);
            }
            return polyline;
        }

        @NotNull
        public List<Polyline3D<IPoint3D>> getBoundaries()
        {
            // The list cannot be modified through this view, but the polylines in it are the
            // stored ones.
            return Collections.unmodifiableList(boundaries);
        }

        /** @return the lines in V direction, by their U parameter */
        @NotNull
        public Map<Double, Indexable<Polyline3D<IPoint3D>>> getLinesAtU()
        {
            return view(linesAtU);
        }

        /** @return the lines in U direction, by their V parameter */
        @NotNull
        public Map<Double, Indexable<Polyline3D<IPoint3D>>> getLinesAtV()
        {
            return view(linesAtV);
        }

        @NotNull
        private static Map<Double, Indexable<Polyline3D<IPoint3D>>> view(@NotNull Map<Double, List<Polyline3D<IPoint3D>>> lines)
        {
            // The map is new on each call, so adding keys to it does not change this mesh.
            final Map<Double, Indexable<Polyline3D<IPoint3D>>> result = new TreeMap<>();
            lines.forEach((k, v) -> result.put(k, Indexable.viewList(v)));
            return result;
        }

        /**
         * @param transformation a transformation
         * @return a transformed copy of this mesh
         */
        @NotNull
        public IsoMesh transformed(@NotNull Transformation3D transformation)
        {
            final IsoMesh result = new IsoMesh();
            for (Polyline3D<IPoint3D> b : boundaries)
            {
                result.boundaries.add(b.transformed(transformation));
            }
            // Parameters are kept as they are; only the lines are transformed.
            linesAtU.forEach((u, lines) -> lines.forEach(l -> result.linesAtU.computeIfAbsent(u, k -> new ArrayList<>()).add(l.transformed(transformation))));
            linesAtV.forEach((v, lines) -> lines.forEach(l -> result.linesAtV.computeIfAbsent(v, k -> new ArrayList<>()).add(l.transformed(transformation))));
            return result;
        }
    }
}
