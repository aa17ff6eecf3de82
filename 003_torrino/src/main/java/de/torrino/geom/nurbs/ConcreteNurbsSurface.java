package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.generics.mda.TwoDimensionalDoubleArray;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix3X2;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A surface in three-dimensional homogeneous space represented by a open NURBS model.
 * <p>
 * NURBS surfaces have three basic representations:
 * <dl>
 * <dt>Homogeneous:</dt><dd>Represents only perspectivic projections.
 *   The control points are just the control points of the perspectivic projection and
 *   this can be applied to the control mesh directly.</dd>
 * <dt>Rational:</dt><dd>Augments the homogeneous representation with weights, which
 *   can be used to modify the surface locally.
 *   Instead of applying a perspectivic projection to the control points, each control point has to be
 *   "weighted up".</dd>
 * <dt>Non-Rational:</dt><dd>Represents the pure surface in simpler form.
 *   This representation is required for most analytic calculations (e.g. control point based closedness test).
 *   Transformations can be applied directly to the control mesh.</dd>
 * </dl>
 *
 * @param <P>  {@inheritDoc}
 * @param <MP> {@inheritDoc}
 * @param <D>  {@inheritDoc}
 */
public class ConcreteNurbsSurface<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> implements BasicNurbsSurface<P, MP, D>
{

    // ====================================================================
    // === DATA ===
    // ====================================================================

    /**
     * Should simple planar surfaces get a full ISO line mesh instead of only their boundary?
     */
    private static final boolean ISO_HASH_PLANAR = Utility.getBooleanParameter("nurbs.surf.hash.planar", false);
    /**
     * Cosine tolerance used when mapping curves onto this surface.
     */
    private static final double CURVE_MAPPING_COSINE_ACCURACY = 0.001;
    /**
     * Factor applied to the degree to get the number of test knots per span for the pre-calculated points.
     */
    private static final int TEST_KNOTS_INITIAL_SPAN_DIVIDER = 4;

    /**
     * The control mesh (immutable).
     */
    @NotNull
    private final BasicControlMesh<P, MP, D> controlMesh;
    /**
     * The knot vector in U-direction.
     */
    @NotNull
    private final KnotVector knotVectorU;
    /**
     * The knot vector in V-direction.
     */
    @NotNull
    private final KnotVector knotVectorV;
    /**
     * Cache for a list which for every U-coordinate of the control mesh store whether the
     * control polygon is closed.
     */
    private final boolean[] closedU;
    /**
     * Cache for global U-closedness.
     */
    private final Boolean globalClosedU;
    /**
     * Cache for a list which for every V-coordinate of the control mesh store whether the
     * control polygon is closed.
     */
    private final boolean[] closedV;
    /**
     * Cache for global V-closedness.
     */
    private final Boolean globalClosedV;

    /**
     * The outer boundary of the surface (for trimmed surfaces).
     */
    @Nullable
    private final SurfaceTailoring surfaceTailoring;

    /**
     * A list of all singularities on this surface (empty for regular non-degenerate surfaces).
     */
    @NotNull
    private final List<Singularity> singularities;

    /**
     * Does this surface have an inverted surface normal?
     */
    @Nullable
    private Boolean normalInversion;

    // pre-calculation code
    private final List<PrecalcPoint<P, MP, D>> _precalcPoints;

    private static final Accuracy SINGULARITY_ACCURACY = Accuracy.relative(1.0e-4);

    // ====================================================================
    // === Constructors ===
    // ====================================================================

    /**
     * Generates a NURBS surface from a control mesh and knot vectors and additional information.
     *
     * @param mesh             the control mesh
     * @param knotVectorU      the knot vector in U-direction
     * @param knotVectorV      the knot vector in V-direction
     * @param surfaceTailoring the clipping polygon outline
     */
    public ConcreteNurbsSurface(@NotNull ControlMesh<P, MP, D> mesh,
                                @NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV,
                                @Nullable SurfaceTailoring surfaceTailoring)
    {
        this(mesh, knotVectorU, knotVectorV, surfaceTailoring, new LinkedList<>(), null);
    }

    /**
     * Generates a NURBS surface from a control mesh and knot vectors and additional information.
     *
     * @param mesh             the control mesh
     * @param knotVectorU      the knot vector in U-direction
     * @param knotVectorV      the knot vector in V-direction
     * @param surfaceTailoring the outer surface boundaries
     * @param singularities    a list of singularities for this surface
     * @param normalInversion  should the normal direction of this surface be inverted?
     */
    ConcreteNurbsSurface(@NotNull ControlMesh<P, MP, D> mesh,
                         @NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV,
                         @Nullable SurfaceTailoring surfaceTailoring,
                         @NotNull List<Singularity> singularities,
                         @Nullable Boolean normalInversion)
    {
        knotVectorU.checkMatchU(mesh);
        knotVectorV.checkMatchV(mesh);
        this.controlMesh = mesh.toBasic();
        this.knotVectorU = knotVectorU;
        this.knotVectorV = knotVectorV;
        this.surfaceTailoring = surfaceTailoring;

        PointAccess<P, MP, D, IPoint3D, IVector3D> access = mesh.getPointAccess();
        // The closedness tolerance scales with the mesh extent, so the test does not depend on the
        // model's units.
        double tolerance = 1.0e-8 * CoordinateBounds.getMultiExtent(access.getNonRationalCoordinates(),
                Types.view(mesh.linearizedPoints(), access::projectPoint));
        // Closedness is checked per control polygon by comparing the curve points at the minimum
        // and maximum parameter.
        this.closedU = calculateClosedness(getControlPolygonsInU(), access, knotVectorU, tolerance);
        this.closedV = calculateClosedness(getControlPolygonsInV(), access, knotVectorV, tolerance);

        // U-closedness is combined using the V degree, since a surface border depends on degree +
        // 1 neighbouring polygons.
        this.globalClosedU = combine(this.closedU, knotVectorV.getDegree());
        this.globalClosedV = combine(this.closedV, knotVectorU.getDegree());

        // A null global state means the polygons disagree; the surface is still built, only a
        // warning is issued.
        if (this.globalClosedU == null)
        {
            Debug.warn("Unclear close state for U polygons!");
        }
        if (this.globalClosedV == null)
        {
            Debug.warn("Unclear close state for V polygons!");
        }
        // The pre-calculated points are filled lazily on first use by get_precalcPoints.
        this._precalcPoints = new LinkedList<>();
        this.singularities = singularities;
        this.normalInversion = normalInversion;
    }

    /**
     * Generates a NURBS surface from a control mesh and knot vectors .
     *
     * @param mesh        the control mesh
     * @param knotVectorU the knot vector in U-direction
     * @param knotVectorV the knot vector in V-direction
     */
    public ConcreteNurbsSurface(@NotNull ControlMesh<P, MP, D> mesh,
                                @NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV)
    {
        this(mesh, knotVectorU, knotVectorV, null);
    }

    // ==========================================================================
    // === Singularity handling ===
    // ==========================================================================

    /**
     * Checks whether a given parameter combination is within a singularity.
     *
     * @param u the U parameter to test.
     * @param v the V parameter to test.
     * @return the type of singularity.
     */
    @Nullable
    @Override
    public Singularity.Type getSingularityType(double u, double v)
    {
        for (Singularity singularity : this.singularities)
        {
            if (singularity.getIntervalU().contains(u)
                    && singularity.getIntervalV().contains(v))
            {
                return singularity.getType();
            }
        }
        return null;
    }

    /**
     * Checks whether a given parameter combination is near a singularity.
     *
     * @param u        the U parameter to test.
     * @param v        the V parameter to test.
     * @param accuracy the accuracy with which to test.
     * @return the type of singularity.
     */
    @Nullable
    @Override
    public Singularity.Type getSingularityType(double u, double v, @NotNull Accuracy accuracy)
    {
        Singularity singularity = getSingularity(u, v, accuracy);
        return singularity != null ? singularity.getType() : null;
    }

    /**
     * Checks whether a given parameter combination is near a singularity.
     * @param u        the U parameter to test.
     * @param v        the V parameter to test.
     * @param accuracy the accuracy with which to test.
     * @return the type of singularity.
     */
    @Nullable
    @Override
    public Singularity getSingularity(double u, double v, @NotNull Accuracy accuracy)
    {
        for (Singularity singularity : this.singularities)
        {
            if (singularity.isNear(this.knotVectorU, u, this.knotVectorV, v, accuracy))
            {
                return singularity;
            }
        }
        return null;
    }

    // ==========================================================================
    // === General property access ===
    // ==========================================================================

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean hasInverseOrientation()
    {
        return this.normalInversion != null && this.normalInversion;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean isValidParameter(double u, double v)
    {
        return this.knotVectorU.isInRange(u) && this.knotVectorV.isInRange(v);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setNormalInversion(@Nullable Boolean normalInverted)
    {
        this.normalInversion = normalInverted;
    }

    /**
     * {@inheritDoc}.
     */
    @Nullable
    @Override
    public Boolean getNormalInversion()
    {
        return normalInversion;
    }

    /**
     * Provides access to some reasonable pre-calculated points.
     *
     * @return the list of the pre-calculated points.
     */
    @NotNull
    private List<PrecalcPoint<P, MP, D>> get_precalcPoints()
    {
        // Synchronized on the list itself, so concurrent first calls calculate it only once.
        synchronized (this._precalcPoints)
        {
            if (this._precalcPoints.isEmpty())
            {
                // Test knots per span are a multiple of the degree. Example: degree 3 gives 12 per
                // span.
                int usedParameter = TEST_KNOTS_INITIAL_SPAN_DIVIDER;
                double[] uValues = ConcreteNurbsCurve.createTestKnots(usedParameter * getDegreeU(), knotVectorU.getValidKnotSpans());
                double[] vValues = ConcreteNurbsCurve.createTestKnots(usedParameter * getDegreeV(), knotVectorV.getValidKnotSpans());

                // V indices whose value was already moved away from a singularity are skipped in
                // later U rows, so each V value is moved only once.
                Set<Integer> doneV = new HashSet<>();
                for (int i = 0; i < uValues.length; i++)
                {
                    double u = uValues[i];
                    // parameters near singularities are moved away from them
                    vLoop:
                    for (int j = 0; j < vValues.length; j++)
                    {
                        if (doneV.contains(j))
                        {
                            continue;
                        }
                        double v = vValues[j];
                        Singularity.Type singularityType = this.getSingularityType(u, v, SINGULARITY_ACCURACY);

                        if (singularityType != null)
                        {
                            switch (singularityType)
                            {
                                case UPole:
                                {
                                    // A U value on a pole is moved a quarter of the way towards
                                    // its neighbour. Example: u = 0, neighbour 0.1 gives 0.025.
                                    double baseU = (i == 0) ? uValues[i + 1] : uValues[i - 1];
                                    double newU = 0.75 * u + 0.25 * baseU;
                                    // Up to 16 random retries, each placing the value in the half
                                    // of the gap nearest to the pole; if all fail an InternalError
                                    // is thrown.
                                    int ratio = 16;
                                    while (this.getSingularityType(newU, v) != null)
                                    {
                                        --ratio;
                                        if (ratio == 0)
                                        {
                                            throw new InternalError(String.format("Cannot avoid UPole singularity at u = %s", u));
                                        }
                                        double r = 0.5 + 0.5 * Math.random();
                                        newU = r * u + (1 - r) * baseU;
                                    }
                                    uValues[i] = newU;
                                    // Leaving the V loop drops the rest of this row; the final
                                    // double loop adds points for the corrected U value anyway.
                                    break vLoop;
                                }
                                case UIntersection:
                                {
                                    double baseU1;
                                    double baseU2;
                                    double r1;
                                    double r2;
                                    // At the first index the random factor is in [0, 0.5], so the
                                    // new value lies in the half of the gap nearer to the next
                                    // value.
                                    if (i == 0)
                                    {
                                        baseU1 = u;
                                        baseU2 = uValues[i + 1];
                                        r1 = 0.0;
                                        r2 = 0.5;
                                    }
                                    else if (i == uValues.length - 1)
                                    {
                                        baseU1 = uValues[i - 1];
                                        baseU2 = u;
                                        r1 = 0.5;
                                        r2 = 0.5;
                                    }
                                    else
                                    {
                                        baseU1 = uValues[i - 1];
                                        baseU2 = uValues[i + 1];
                                        r1 = 0.375;
                                        r2 = 0.25;
                                    }
                                    int ratio = 16;
                                    double newU;
                                    do
                                    {
                                        double r = r1 + r2 * Math.random();
                                        newU = r * baseU1 + (1 - r) * baseU2;
                                        if (ratio-- <= 0)
                                        {
                                            throw new InternalError(String.format(
                                                    "Cannot avoid UIntersection singularity at u = %s", u));
                                        }
                                    }
                                    while (this.getSingularityType(newU, v) != null);
                                    uValues[i] = newU;
                                    break vLoop;
                                }
                                case VPole:
                                {
                                    double baseV = (j == 0) ? vValues[j + 1] : vValues[j - 1];
                                    double newV = 0.75 * v + 0.25 * baseV;
                                    int ratio = 16;
                                    while (this.getSingularityType(u, newV) != null)
                                    {
                                        --ratio;
                                        if (ratio == 0)
                                        {
                                            throw new InternalError(String.format("Cannot avoid VPole singularity at v = %s", v));
                                        }
                                        double r = 0.5 + 0.5 * Math.random();
                                        newV = r * v + (1 - r) * baseV;
                                    }
                                    vValues[j] = newV;
                                    doneV.add(j);
                                    // The corrected V value goes into vValues, and the final loop
                                    // uses it for every U value.
                                    continue;
                                }
                                case VIntersection:
                                {
                                    double baseV1;
                                    double baseV2;
                                    double r1;
                                    double r2;
                                    if (j == 0)
                                    {
                                        baseV1 = v;
                                        baseV2 = vValues[j + 1];
                                        r1 = 0.0;
                                        r2 = 0.5;
                                    }
                                    else if (j == vValues.length - 1)
                                    {
                                        baseV1 = vValues[j - 1];
                                        baseV2 = v;
                                        r1 = 0.5;
                                        r2 = 0.5;
                                    }
                                    else
                                    {
                                        baseV1 = vValues[j - 1];
                                        baseV2 = vValues[j + 1];
                                        r1 = 0.375;
                                        r2 = 0.25;
                                    }
                                    int ratio = 16;
                                    double newV;
                                    do
                                    {
                                        double r = r1 + r2 * Math.random();
                                        newV = r * baseV1 + (1 - r) * baseV2;
                                        if (ratio-- <= 0)
                                        {
                                            throw new InternalError(String.format(
                                                    "Cannot avoid VIntersection singularity at v = %s", v));
                                        }
                                    }
                                    while (this.getSingularityType(u, newV) != null);
                                    vValues[j] = newV;
                                    doneV.add(j);
                                    continue;
                                }
                                default:
                                    continue;
                            }
                        }
                        // Points added here are in addition to the full grid added below, so some
                        // parameter pairs may appear twice.
                        this._precalcPoints.add(new PrecalcPoint<>(this, u, v));
                    }
                }
                // Full grid of the possibly corrected U and V values.
                for (double u : uValues)
                {
                    for (double v : vValues)
                    {
                        this._precalcPoints.add(new PrecalcPoint<>(this, u, v));
                    }
                }
            }
            return this._precalcPoints;
        }
    }

    /**
     * Adds a singularity to this NURBS surface.
     *
     * @param singularity the singularity to add
     */
    @Override
    public void addSingularity(@NotNull Singularity singularity)
    {
        this.singularities.add(singularity);
        // Clearing forces the points to be calculated again on next use, now taking the new
        // singularity into account.
        this._precalcPoints.clear();
    }

    /**
     * {@inheritDoc}.
     */
    @Nullable
    @Override
    public SurfaceTailoring getSurfaceTailoring()
    {
        return this.surfaceTailoring;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @NotNull
    public Interval getParameterIntervalU()
    {
        return knotVectorU.getParameterInterval();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @NotNull
    public Interval getParameterIntervalV()
    {
        return knotVectorV.getParameterInterval();
    }

    @Nullable
    private static Boolean combine(@NotNull boolean[] array, int degree)
    {
        // Stays null when the array has no more than degree entries, and becomes null when windows
        // of degree + 1 polygons give different results.
        Boolean ret = null;
        int num = array.length;
        for (int i = degree; i < num; i++)
        {
            boolean tmp = combine(array, i - degree, degree + 1);
            if (ret == null)
            {
                ret = tmp;
            }
            else if (tmp != ret)
            {
                return null;
            }
        }
        return ret;
    }

    /**
     * True only if all num entries starting at index are true; stops at the first false.
     */
    private static boolean combine(@NotNull boolean[] array, int index, int num)
    {
        boolean ret = array[index];
        int i = 1;
        while (ret && i < num)
        {
            ret = array[index + i];
            i++;
        }
        return ret;
    }

    @NotNull
    private boolean[] calculateClosedness(@NotNull Indexable<ControlPolygon<P, MP, D, IPoint3D, IVector3D>> polygons,
                                          @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
                                          @NotNull KnotVector knotVector,
                                          double epsilon)
    {
        // One flag per control polygon, same index order as the polygons.
        boolean[] closedArray = new boolean[polygons.size()];
        int i = closedArray.length - 1;
        while (i >= 0)
        {
            ControlPolygon<P, MP, D, IPoint3D, IVector3D> poly = polygons.get(i);
            closedArray[i] = TrafoUtil.equals(pointAccess.projectPoint(knotVector.calcPoint(knotVector.getMinParameterValue(), poly)),
                    pointAccess.projectPoint(knotVector.calcPoint(knotVector.getMaxParameterValue(), poly)),
                    epsilon);
            i--;
        }
        return closedArray;
    }

    /**
     * Creates a rational NURBS surface from the boundary of a NURBS surface of revolution.
     *
     * @param curve      the curve of the profile to rotate
     * @param origin     the axis origin
     * @param axis       the axis to rotate around
     * @param startAngle the start angle of the revolution
     * @param arcAngle   the arc angle of the revolution
     * @return the surface of revolution
     */
    @NotNull
    static ConcreteNurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> createSurfaceOfRevolutionPrepared(
            @NotNull BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> curve,
            @NotNull IPoint3D origin, @NotNull IVector3D axis, @NotNull Angle startAngle, @NotNull Angle arcAngle)
    {
        if (axis.isZero())
        {
            throw new IllegalArgumentException("Axis must not be zero!");
        }
        ConcreteNurbsCurve arc2d = NurbsCurve.createUnitArc2D(arcAngle);
        Transformation3D t1 = Transformation3D.createTranslation(origin)
                .mult(TrafoUtil.getArbitraryAxisTransformation(axis));
        Transformation3D t2 = TrafoUtil.getInverseArbitraryAxisTransformation(axis).mult(Transformation3D.createInverseTranslation(origin));

        int rows = 0;
        RationalControlMesh mesh = new RationalControlMesh(curve.getNumControlPoints(), arc2d.getNumControlPoints());
        HomCoords3D coords = new HomCoords3D();
        // TODO Handle special case when Radius = 0;
        for (IHomCoords3D p : curve.getControlPoints())
        {
            IHomCoords3D t = t2.mult(p);
            Transformation3D trafo = t1.mult(Transformation3D.createZRotation(Angle.atan2(t.getY(), t.getX(), Angle.ZERO_RADIANS).plus(startAngle)));
            double radius = IVector2D.length(t.getX(), t.getY());
            int cols = 0;
            for (IHomCoords2D q : (Indexable<IHomCoords2D>) arc2d.getControlPoints())
            {
                coords.setFrom(radius * q.getX(), radius * q.getY(),
                        t.getZ() * q.getW(), t.getW() * q.getW());
                trafo.transform(coords);
                mesh.set(rows, cols++, coords);
            }
            ++rows;
        }
        return new ConcreteNurbsSurface<>(mesh, curve.getKnotVector(), arc2d.getKnotVector());
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @NotNull
    public KnotVector getKnotVectorU()
    {
        return this.knotVectorU;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @NotNull
    public KnotVector getKnotVectorV()
    {
        return this.knotVectorV;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @NotNull
    public ControlMesh<P, MP, D> getControlMesh()
    {
        return this.controlMesh;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void addControlMeshBounds(@NotNull VariableBounds3D bounds)
    {
        controlMesh.addBounds(bounds);
    }

    // ====================================================================
    // === Curve evaluation methods ===
    // ====================================================================

    /**
     * {@inheritDoc}.
     */
    @Override
    @NotNull
    public P calcPoint(double u, double v)
    {
        double u2 = this.knotVectorU.normalizeParameter(u);
        double v2 = this.knotVectorV.normalizeParameter(v);
        return BasicControlMesh.getPointNoCheck(this.controlMesh, u2, this.knotVectorU, v2, this.knotVectorV);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @NotNull
    public IPoint3D calcPoint3D(double u, double v)
    {
        // Near a singularity its stored point is returned instead of evaluating the mesh, where
        // the surface is degenerate.
        Singularity singularity = this.getSingularity(u, v, Accuracy.relative(1.0e-3));
        if (singularity != null)
        {
            return singularity.getPoint();
        }
        return BasicNurbsSurface.super.calcPoint3D(u, v);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @NotNull
    public ConcreteNurbsSurface<P, MP, D> toBasicSurface()
    {
        return this;
    }

    /**
     * Creates a copy of this surface with a different tailoring.
     *
     * @param tailoring the tailoring of the copy
     * @return the surface copy
     */
    @NotNull
    public BasicNurbsSurface<P, MP, D> withTailoring(@NotNull SurfaceTailoring tailoring)
    {
        return new ConcreteNurbsSurface<>(this.controlMesh, this.knotVectorU, this.knotVectorV, tailoring, this.singularities,
                this.normalInversion);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @NotNull
    public PointAndDerivatives<P, D> calcDerivatives(double u, double v, int numDers)
    {
        // Zero derivatives is allowed and returns only the point with a zero derivative.
        if (numDers < 0)
        {
            throw new IllegalArgumentException("numDers has to be positive!");
        }
        if (numDers == 0)
        {
            return new PointAndDerivatives<>(u, v, calcPoint(u, v), getPointAccess().zeroDerivative(), 0, 0);
        }
        double u2 = this.knotVectorU.normalizeParameter(u);
        double v2 = this.knotVectorV.normalizeParameter(v);
        int degreeU = this.knotVectorU.getDegree();
        int degreeV = this.knotVectorV.getDegree();
        return calcDerivatives(degreeU, this.knotVectorU.findSpan(u2), u2,
                degreeV, this.knotVectorV.findSpan(v2), v2,
                numDers);
    }

    /**
     * Calculates a certain number of derivatives of the NURBS surface at a certain parameter pair,
     * assuming this parameter pair is not near a singularity.
     *
     * @param degreeU  the polynomial degree of the surface in U-direction.
     * @param spanU    the knot span for the U-parameter.
     * @param u        the U-parameter.
     * @param degreeV  the polynomial degree of the surface in V-direction.
     * @param spanV    the knot span for the V-parameter.
     * @param v        the V-parameter.
     * @param numDers  <code>0 &le; derivatives &le; deg</code>, number of derivatives required.
     * @return a list of point and derivatives.
     */
    @NotNull
    private PointAndDerivatives<P, D> calcDerivatives(int degreeU, int spanU, double u,
                                                      int degreeV, int spanV, double v,
                                                      int numDers)
    {
        // Ansatz from "The NURBS Book"
        int derU = Math.min(degreeU, numDers);
        // Derivatives above the degree are zero, so at most degree derivatives are computed in
        // each direction.
        int derV = Math.min(degreeV, numDers);

        TwoDimensionalDoubleArray ders0 = this.knotVectorU.dersBasisFuns(spanU, u);
        TwoDimensionalDoubleArray ders1 = this.knotVectorV.dersBasisFuns(spanV, v);

        PointAccess<P, MP, D, IPoint3D, IVector3D> access = this.controlMesh.getPointAccess();
        Indexable all = access.getAllCoordinates();

        // Holds the U-blended points of each of the degreeV + 1 control columns of the span,
        // reused for all V derivatives.
        MP[] sKw = access.makeMutPointArray(degreeV + 1);

        MP v_ = access.makeMutablePoint();

        // Gradient laden:
        PointAndDerivatives<P, D> result = null;
        for (int k = 0; k <= derU; k++)
        {
            for (int l = 0; l <= degreeV; l++)
            {
                sKw[l] = access.makeMutablePoint();
                for (int i = 0; i <= degreeU; i++)
                {
                    MutableCoordinates.multAdd(all, sKw[l], ders0.getElementAt(k, i),
                            this.controlMesh.get(spanU - degreeU + i, spanV - degreeV + l));
                }
            }
            // Only mixed derivatives with total order k + l up to numDers are computed.
            int dd = Math.min(numDers - k, derV);
            for (int l = 0; l <= dd; l++)
            {
                access.nullify(v_);
                for (int j = 0; j <= degreeV; j++)
                {
                    MutableCoordinates.multAdd(all, v_, ders1.getElementAt(l, j), sKw[j]);
                }
                if (k == 0 && l == 0)
                {
                    // The order (0, 0) entry is the surface point itself and creates the result
                    // container.
                    result = new PointAndDerivatives<>(u, v, access.toElement(v_), access.zeroDerivative(), numDers + 1, numDers + 1);
                }
                else
                {
                    //noinspection ConstantConditions
                    assert result != null;
                    result.derivatives.set(k, l, access.toDerivative(v_));
                }
            }
        }
        //noinspection ConstantConditions
        assert result != null;
        return result;
    }

    /**
     * Generates a transposed version of this surface, i.e. where <code>S'(u, v) = S(v, u)</code>.
     *
     * @return a transposed copy of this surface.
     */
    @NotNull
    @Override
    public ConcreteNurbsSurface<P, MP, D> transposed()
    {
        return new ConcreteNurbsSurface<>(this.controlMesh.getTransposed(), this.knotVectorV, this.knotVectorU,
                this.surfaceTailoring == null ? null : this.surfaceTailoring.transposed(),
                Types.map(this.singularities, Singularity::getTransposed),
                this.normalInversion == null ? null : !this.normalInversion);
    }

    /**
     * Returns a read-only, unmodifiable list of the singularities for this surface model.
     * @return the read-only list of singularities
     */
    @NotNull
    @Override
    public List<Singularity> getSingularities()
    {
        return Collections.unmodifiableList(singularities);
    }

    /**
     * Changes the knot vector range for U-parameters.
     * The original parameter intervals of the curve/surface are NOT preserved!
     * The original curve/surface is not modified by this operation.
     *
     * @param start the new start value for the interval
     * @param end   the new end value for the interval
     * @return a curve with a changed knot vector.
     */
    @NotNull
    @Override
    public ConcreteNurbsSurface<P, MP, D> withAdaptedURange(double start, double end)
    {
        if (end <= start)
        {
            throw new IllegalArgumentException("uEnd has to be larger than uStart!");
        }
        Interval interval = getParameterIntervalU();
        // Linear map from the old to the new range. Example: [0, 2] to [10, 14] gives factor 2 and
        // offset 10.
        double factor = (end - start) / interval.getExtent();
        double trafo = start - factor * interval.getStart();

        return new ConcreteNurbsSurface<>(this.controlMesh,
                this.knotVectorU.withRange(start, end),
                this.knotVectorV,
                this.surfaceTailoring == null ? null : this.surfaceTailoring.transformed(new Matrix3X2(factor, 0, trafo, 0, 1, 0)),
                Types.map(this.singularities, singularity -> singularity.withChangedURange(interval, new BasicInterval(start, end))),
                this.normalInversion);
    }

    static void adaptionRangeCheck(@NotNull Interval range)
    {
        if (!range.isValid() || range.isUnbound() || range.isSingular())
        {
            throw new IllegalArgumentException("Range has to be valid, bound and non-singular!");
        }
    }

    /**
     * Changes the knot vector range for U-parameters.
     * The original parameter intervals of the curve/surface are NOT preserved!
     * The original curve/surface is not modified by this operation.
     *
     * @param range the new interval for the knot vector
     * @return a curve with a changed knot vector.
     */
    @NotNull
    @Override
    public ConcreteNurbsSurface<P, MP, D> withAdaptedURange(@NotNull Interval range)
    {
        adaptionRangeCheck(range);
        return withAdaptedURange(range.getStart(), range.getEnd());
    }

    /**
     * Changes the knot vector range for V-parameters.
     * The original parameter intervals of the curve/surface are NOT preserved!
     * The original curve/surface is not modified by this operation.
     *
     * @param start the new start value for the interval
     * @param end   the new end value for the interval
     * @return a curve with a changed knot vector.
     */
    @NotNull
    @Override
    public ConcreteNurbsSurface<P, MP, D> withAdaptedVRange(double start, double end)
    {
        if (end <= start)
        {
            throw new IllegalArgumentException("vEnd has to be larger than vStart!");
        }

        Interval interval = getParameterIntervalV();
        double factor = (end - start) / interval.getExtent();
        double trafo = start - factor * interval.getStart();

        return new ConcreteNurbsSurface<>(this.controlMesh,
                this.knotVectorU,
                this.knotVectorV.withRange(start, end),
                this.surfaceTailoring == null ? null : this.surfaceTailoring.transformed(new Matrix3X2(1, 0, 0, 0, factor, trafo)),
                Types.map(this.singularities, singularity -> singularity.withChangedVRange(interval, new BasicInterval(start, end))),
                this.normalInversion);
    }

    /**
     * Changes the knot vector range for V-parameters.
     * The original parameter intervals of the curve/surface are NOT preserved!
     * The original curve/surface is not modified by this operation.
     *
     * @param range the new interval for the knot vector
     * @return a curve with a changed knot vector.
     */
    @NotNull
    @Override
    public ConcreteNurbsSurface<P, MP, D> withAdaptedVRange(@NotNull Interval range)
    {
        adaptionRangeCheck(range);
        return withAdaptedVRange(range.getStart(), range.getEnd());
    }

    /**
     * Changes the knot vector ranges.
     * The original parameter intervals of the curve/surface are NOT preserved!
     * The original curve/surface is not modified by this operation.
     *
     * @param uStart the new start value for the U-interval
     * @param uEnd   the new end value for the U-interval
     * @param vStart the new start value for the V-interval
     * @param vEnd   the new end value for the V-interval
     * @return a curve with a changed knot vector.
     */
    @NotNull
    @Override
    public ConcreteNurbsSurface<P, MP, D> withAdaptedKnotRanges(double uStart, double uEnd, double vStart, double vEnd)
    {
        if (uEnd <= uStart)
        {
            throw new IllegalArgumentException("uEnd has to be larger than uStart!");
        }
        if (vEnd <= vStart)
        {
            throw new IllegalArgumentException("vEnd has to be larger than vStart!");
        }

        Interval intervalU = getParameterIntervalU();
        Interval intervalV = getParameterIntervalV();
        double factorU = (uEnd - uStart) / intervalU.getExtent();
        double trafoU = uStart - factorU * intervalU.getStart();
        double factorV = (vEnd - vStart) / intervalV.getExtent();
        double trafoV = vStart - factorV * intervalV.getStart();

        return new ConcreteNurbsSurface<>(this.controlMesh,
                this.knotVectorU.withRange(uStart, uEnd),
                this.knotVectorV.withRange(vStart, vEnd),
                this.surfaceTailoring == null ? null : this.surfaceTailoring.transformed(new Matrix3X2(factorU, 0, trafoU, 0, factorV, trafoV)),
                Types.map(this.singularities, singularity -> singularity.withChangeRanges(
                        intervalU, new BasicInterval(uStart, uEnd),
                        intervalV, new BasicInterval(vStart, vEnd))),
                this.normalInversion);
    }

    /**
     * {@inheritDoc}.
     */
    @NotNull
    @Override
    public BasicNurbsSurface<P, MP, D> withUPeriod(@Nullable Interval period)
    {
        return withPeriods(period, this.knotVectorV.getPeriod());
    }

    /**
     * {@inheritDoc}.
     */
    @NotNull
    @Override
    public BasicNurbsSurface<P, MP, D> withVPeriod(@Nullable Interval period)
    {
        return withPeriods(this.knotVectorU.getPeriod(), period);
    }

    /**
     * Adapts the periods.
     *
     * @param uPeriod the U interval period
     * @param vPeriod the V interval period
     * @return the new surface with adapted period
     */
    @NotNull
    @Override
    public BasicNurbsSurface<P, MP, D> withPeriods(@Nullable Interval uPeriod, @Nullable Interval vPeriod)
    {
        KnotVector knotVectorU;
        // Compared by identity, so an equal but distinct interval still builds a new knot vector.
        if (uPeriod != this.knotVectorU.getPeriod())
        {
            knotVectorU = new KnotVector(this.knotVectorU.getDegree(), uPeriod, this.knotVectorU.knots);
        }
        else
        {
            knotVectorU = this.knotVectorU;
        }

        KnotVector knotVectorV;
        if (vPeriod != this.knotVectorV.getPeriod())
        {
            knotVectorV = new KnotVector(this.knotVectorV.getDegree(), vPeriod, this.knotVectorV.knots);
        }
        else
        {
            knotVectorV = this.knotVectorV;
        }

        // Returns the same instance when neither period changed.
        if (knotVectorU == this.knotVectorU && knotVectorV == this.knotVectorV)
        {
            return this;
        }
        return new ConcreteNurbsSurface<>(this.controlMesh, knotVectorU, knotVectorV, this.surfaceTailoring,
                new ArrayList<>(this.singularities), this.normalInversion);
    }

    /**
     * Changes the knot vector ranges.
     * The original parameter intervals of the curve/surface are NOT preserved!
     * The original curve/surface is not modified by this operation.
     *
     * @param uRange the new interval for the U knot vector
     * @param vRange the new interval for the V knot vector
     * @return a curve with a changed knot vector.
     */
    @NotNull
    @Override
    public ConcreteNurbsSurface<P, MP, D> withAdaptedKnotRanges(@NotNull Interval uRange, @NotNull Interval vRange)
    {
        adaptionRangeCheck(uRange);
        adaptionRangeCheck(vRange);
        return withAdaptedKnotRanges(uRange.getStart(), uRange.getEnd(), vRange.getStart(), vRange.getEnd());
    }

    /*
     * Allgemeiner Knoteneinsetz-Algorithmus für mehrere Kontrollpolygone.
     * Von performKnotInsertionU und performKnotInsertionV gleichermassen verwendet.
     *
     * Rückgabe von null, wenn keine Änderungen
     * am KnotVector durchgeführt werden.
     */
    @Nullable
    private static <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates>
    OrderedPair<KnotVector, List<ControlPolygon<P, MP, D, IPoint3D, IVector3D>>> performKnotInsertionForMultipleCurves(
            @NotNull KnotVector uold,
            double u, int performReiteration,
            @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
            @NotNull Indexable<ControlPolygon<P, MP, D, IPoint3D, IVector3D>> polygons)
    {
        // Ergibt nur dann Sinn, wenn Rechenwerte positiv sind:
        if (performReiteration <= 0)
        {
            // A non-positive count inserts nothing; null signals that the knot vector stays
            // unchanged.
            return null;
        }

        // The parameter is normalized first so periodic knot vectors accept values outside the
        // base interval.
        u = uold.normalizeParameter(u);
        int p = uold.getDegree();

        // Vielfachheit nicht grösser als Grad der KnotVector
        if (performReiteration > p)
        {
            performReiteration = p;
        }
        // Intervall rausfinden, wo erhöht werden soll:
        int span = uold.findSpan(u);

        // Vielfachheit der zu erhöhenden Stelle:
        int s = 0;
        // Counts how often u already occurs as a knot, scanning back from its span; s is that
        // multiplicity and limits how many new knots can still be inserted.
        for (int i = span; i >= 0 && uold.getKnot(i) == u; i--)
        {
            s++;
        }

        // Noch zulässig?
        if (performReiteration <= s)
        {
            return null;
        }

        Indexable all = pointAccess.getAllCoordinates();

        // neuen KnotVector basteln
        int r = performReiteration - s;
        double[] k = uold.knots;
        // The new knot vector is r longer: knots up to the span are copied, u is repeated r times,
        // then the rest follows shifted by r.
        double[] nk = new double[k.length + r];
        System.arraycopy(k, 0, nk, 0, span + 1);
        for (int i = 1; i <= r; i++)
        {
            nk[span + i] = u;
        }
        if ((k.length - span - 1) >= 0)
        {
            System.arraycopy(k, span + 1, nk, span + 1 + r, k.length - span - 1);
        }

        // Polygone kopieren und QV-Liste vorbereiten:
        List<OrderedPair<MutableControlPolygon<P, MP, D, IPoint3D, IVector3D>, LinkedList<MP>>> polygonPairs
                = new ArrayList<>(polygons.size());
        for (ControlPolygon<P, MP, D, IPoint3D, IVector3D> poly : polygons)
        {
            // Each polygon grows by r points; points up to span - p and from span - s onward are
            // unaffected by the insertion and only shift.
            MutableControlPolygon<P, MP, D, IPoint3D, IVector3D> newPoly = poly.createMutable(nk.length - p - 1);
            for (int i = 0; i <= span - p; i++)
            {
                newPoly.set(i, poly.get(i));
            }
            for (int i = span - s; i < poly.size(); i++)
            {
                newPoly.set(i + r, poly.get(i));
            }

            LinkedList<MP> tmp = new LinkedList<>();
            // The p - s + 1 affected control points are copied so the blending below can overwrite
            // them in place.
            for (int i = 0; i <= p - s; i++)
            {
                tmp.add(pointAccess.toMutable(poly.get(span - p + i)));
            }

            polygonPairs.add(OrderedPair.create(newPoly, tmp));
        }

        // Bildung der QV-Liste, neue Kontrollpunkte errechnen:
        for (int i = 1; i <= r; i++)
        {
            int L = span - p + i;
            for (int j = 0; j <= p - i - s; j++)
            {
                // alpha uses the old knot array k, not nk, because the blend is relative to the
                // knots before this insertion.
                double alpha = (u - k[L + j]) / (k[j + span + 1] - k[L + j]);
                for (OrderedPair<MutableControlPolygon<P, MP, D, IPoint3D, IVector3D>, LinkedList<MP>> pair : polygonPairs)
                {
                    LinkedList<MP> qv = pair.second;
                    MutableCoordinates qd = qv.get(j);
                    MutableCoordinates.pointOnLine(all,
                            qd, alpha, qd, qv.get(j + 1));
                }
            }

            for (OrderedPair<MutableControlPolygon<P, MP, D, IPoint3D, IVector3D>, LinkedList<MP>> pair : polygonPairs)
            {
                //insert knots:
                LinkedList<MP> qv = pair.second;
                MutableControlPolygon<P, MP, D, IPoint3D, IVector3D> newPoly = pair.first;
                // The last working point is dropped because every pass blends neighbouring pairs
                // and so yields one point fewer.
                qv.removeLast();
                newPoly.set(L, pointAccess.toElement(qv.getFirst()));
                // With only one working point left the first and last slots coincide, so the
                // second write is skipped.
                if (qv.size() >= 2)
                {
                    newPoly.set(span + r - i - s, pointAccess.toElement(qv.getLast()));
                }
            }
        }

        // The remaining working points fill the indices between both sides.
        final int lastL = span - p + r;
        for (OrderedPair<MutableControlPolygon<P, MP, D, IPoint3D, IVector3D>, LinkedList<MP>> pair : polygonPairs)
        {
            for (int i = lastL + 1; i < span - s; i++)
            {
                pair.first.set(i, pointAccess.toElement(pair.second.get(i - lastL)));
            }
        }

        // Ergebnis:
        return OrderedPair.create(
                new KnotVector(uold.getDegree(), uold.getPeriod(), nk),
                Types.map(new ArrayList<>(polygons.size()), polygonPairs, pair -> pair.first));
    }

    // Knoteneinsetz-Algorithmen
    // Berechnet neue Oberflächen-Kontrollpunkte für
    // Knotenwerte in u-Richtung.

    /**
     * Inserts additional knots into the surface in U-direction.
     *
     * @param u            knot value
     * @param numAdditions number of additional knots
     * @return this surface with additional knots inserted
     */
    @NotNull
    @Override
    public ConcreteNurbsSurface<P, MP, D> performKnotInsertionU(double u, int numAdditions)
    {
        if (numAdditions <= 0)
        {
            return this;
        }
        OrderedPair<KnotVector, List<ControlPolygon<P, MP, D, IPoint3D, IVector3D>>> result
                = performKnotInsertionForMultipleCurves(this.knotVectorU, u, numAdditions, this.controlMesh.getPointAccess(), this.getControlPolygonsInU());
        if (result == null)
        {
            return this;
        }
        BasicControlMesh<P, MP, D> newControlMesh = BasicControlMesh.fromControlPolygonsInU(this.controlMesh.getPointAccess(),
                result.first.getRequiredNumberOfControlPoints(), result.second);
        return new ConcreteNurbsSurface<>(newControlMesh, result.first, this.knotVectorV, this.surfaceTailoring, this.singularities, this.normalInversion);
    }

    // Berechnet neue Oberflächen-Kontrollpunkte für
    // Knotenwerte in v-Richtung.

    /**
     * Inserts additional knots into the surface in V-direction.
     *
     * @param v            knot value
     * @param numAdditions number of additional knots
     * @return this surface with additional knots inserted
     */
    @NotNull
    @Override
    public ConcreteNurbsSurface<P, MP, D> performKnotInsertionV(double v, int numAdditions)
    {
        if (numAdditions <= 0)
        {
            return this;
        }
        OrderedPair<KnotVector, List<ControlPolygon<P, MP, D, IPoint3D, IVector3D>>> result
                = performKnotInsertionForMultipleCurves(this.knotVectorV, v, numAdditions, this.controlMesh.getPointAccess(), this.getControlPolygonsInV());
        if (result == null)
        {
            return this;
        }

        BasicControlMesh<P, MP, D> newControlMesh = BasicControlMesh.fromControlPolygonsInV(this.controlMesh.getPointAccess(),
                result.first.getRequiredNumberOfControlPoints(), result.second);
        return new ConcreteNurbsSurface<>(newControlMesh, this.knotVectorU, result.first, this.surfaceTailoring, this.singularities, this.normalInversion);
    }

    /**
     * Transforms the surface by an affine transformation.
     * The "lazy way" of doing this is just transforming all control points.
     *
     * @param trafo the affine transformation
     * @return a new transformed surface
     */
    @Override
    @NotNull
    public ConcreteNurbsSurface<P, MP, D> transformed(@NotNull Transformation3D trafo)
    {
        ConcreteNurbsSurface<P, MP, D> result = new ConcreteNurbsSurface<>(this.controlMesh.transformed(trafo),
                this.getKnotVectorU(),
                this.getKnotVectorV(),
                this.surfaceTailoring,
                Types.map(this.singularities, s -> s.transformed(trafo)),
                this.normalInversion);
        if (this.normalInversion != null)
        {
            // A transform with negative determinant mirrors the surface and so flips the inversion
            // flag.
            result.setNormalInversion((trafo.getDeterminant() < 0) ^ this.normalInversion);
        }
        return result;
    }

    /**
     * Transforms a 3D-surface by a 3D-transformation.
     *
     * @param trafo the transformation
     * @return a transformed surface
     */
    @Override
    @NotNull
    public ConcreteNurbsSurface<?, ?, ?> transformed3D(@NotNull Transformation3D trafo)
    {
        return trafo.isProjective() ? projected(trafo) : transformed(trafo);
    }

    /**
     * Projects this surface into a projective 3D-space by a perspectivic 3D-transformation.
     *
     * @param trafo the transformation
     * @return the surface as a transformed copy
     */
    @Override
    @NotNull
    public ConcreteNurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> projected(@NotNull Transformation3D trafo)
    {
        ConcreteNurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> result = new ConcreteNurbsSurface<>(this.controlMesh.projected(trafo),
                this.getKnotVectorU(),
                this.getKnotVectorV(),
                this.surfaceTailoring,
                Types.map(this.singularities, s -> s.transformed(trafo)),
                this.normalInversion);
        if (this.normalInversion != null)
        {
            result.setNormalInversion((trafo.getDeterminant() < 0) ^ this.normalInversion);
        }
        return result;
    }

    // ====================================================================
    // === Project set of points onto nurbs surface ===
    // ====================================================================

    /**
     * Searches the starting values {@code u, v} leading to the best approximation for a lookup point in the precalculated points,
     * using the default squared distance function.
     *
     * @param point the point to project to a starting parameter pair of knots.
     * @return the projection information with the starting parameter pair
     */
    @NotNull
    @Override
    public ProjectionInfo findStartInfo(@NotNull IPoint3D point)
    {
        return findStartInfo(point, SquaredDistanceFunction.DEFAULT);
    }

    /**
     * Searches the starting values {@code u, v} leading to the best approximation for a lookup point in the precalculated points.
     * For generation of the precalculated points {@code _precalcPoints} see {@link #get_precalcPoints}.
     *
     * @param point the point to project to a starting parameter pair of knots.
     * @param squaredDistanceFunction the squared distance function
     * @return the projection information with the starting parameter pair
     */
    @NotNull
    @Override
    public ProjectionInfo findStartInfo(@NotNull IPoint3D point, @NotNull SquaredDistanceFunction squaredDistanceFunction)
    {
        List<PrecalcPoint<P, MP, D>> list = this.get_precalcPoints();
        // Assumes the pre-calculated list is not empty; the first entry is the starting best
        // candidate.
        ProjectionInfo bestStartPair = new ProjectionInfo(list.get(0), squaredDistanceFunction, point);
        Iterator<PrecalcPoint<P, MP, D>> it = list.listIterator(1);

        while (it.hasNext())
        {
            ProjectionInfo testInfo = new ProjectionInfo(it.next(), squaredDistanceFunction, point);
            // Keeps the first of equal candidates, since only a strictly smaller one replaces it.
            if (testInfo.compareTo(bestStartPair) < 0)
            {
                bestStartPair = testInfo;
            }
        }
        return bestStartPair;
    }

    /**
     * Projects a single point onto this surface.
     * <dl>
     * <dt>Note:</dt><dd>the possible precision of this routine is limited by the precision of {@link #findStartInfo(IPoint3D)}!</dd>
     * </dl>
     *
     * @param p the point to project
     * @return smallest pair of deviation and (u,v) parameter value pair for the projection result.
     */
    @NotNull
    @Override
    public ProjectionInfo project(@NotNull IPoint3D p)
    {
        return this.project(this.findStartInfo(p));
    }

    /**
     * Projects a single point onto this surface.
     * <dl>
     * <dt>Note:</dt><dd>the possible precision of this routine is limited by the precision of {@link #findStartInfo(IPoint3D, SquaredDistanceFunction)}!</dd>
     * </dl>
     *
     * @param target the point to project.
     * @param squaredDistanceFunction the squared distance function to use.
     * @return Smallest pair of deviation and (u,v) parameter value pair.
     */
    @NotNull
    @Override
    public ProjectionInfo project(@NotNull IPoint3D target, @NotNull SquaredDistanceFunction squaredDistanceFunction)
    {
        return this.project(this.findStartInfo(target, squaredDistanceFunction));
    }

    /**
     * Projects a single point onto this surface using a given accuracy.
     *
     * @param target       the point to project.
     * @param accuracy     the required accuracy.
     * @param cosTolerance the cosine tolerance.
     * @return Smallest pair of deviation and (u,v) parameter value pair.
     */
    @NotNull
    @Override
    public ProjectionInfo project(@NotNull IPoint3D target, @NotNull Accuracy accuracy, double cosTolerance)
    {
        return this.project(this.findStartInfo(target), accuracy, cosTolerance);
    }

    /**
     * Projects a single point onto this surface using a given accuracy and squared distance function.
     *
     * @param target                  the point to project.
     * @param accuracy                the required accuracy.
     * @param cosTolerance            the cosine tolerance.
     * @param squaredDistanceFunction the squared distance function to use.
     * @return Smallest pair of deviation and (u,v) parameter value pair.
     */
    @NotNull
    @Override
    public ProjectionInfo project(@NotNull IPoint3D target, @NotNull Accuracy accuracy, double cosTolerance,
                                  @NotNull SquaredDistanceFunction squaredDistanceFunction)
    {
        return this.project(this.findStartInfo(target, squaredDistanceFunction), accuracy, cosTolerance);
    }

    /**
     * Projects a single point onto this surface.
     *
     * @param info startPair
     * @return smallest pair of deviation and (u,v) parameter value pair for the projection result.
     */
    @NotNull
    @Override
    public ProjectionInfo project(@NotNull ProjectionInfo info)
    {
        // TODO Where to get the default values from?
        return this.project(info, NurbsCurve.DEFAULT_EUCLID_ACCURACY, 1.0e-8);
    }

    /**
     * Projects a single point onto this surface.
     *
     * @param info           startPair
     * @param distanceTolerance tolerance for the search algorithm (default {@link NurbsCurve#DEFAULT_EUCLID_ACCURACY})
     * @param cosTolerance   cosine tolerance for the orthogonality check (default 1.0e-8)
     * @return smallest pair of deviation and (u,v) parameter value pair for the projection result.
     */
    @NotNull
    @Override
    public ProjectionInfo project(@NotNull ProjectionInfo info, @NotNull Accuracy distanceTolerance, double cosTolerance)
    {
        return this.project(info, distanceTolerance, cosTolerance, info.squaredDistanceFunction);
    }

    /**
     * Projects a single point onto this surface.
     *
     * @param info           startPair
     * @param distanceTolerance tolerance for the search algorithm (default {@link NurbsCurve#DEFAULT_EUCLID_ACCURACY})
     * @param absCosineTolerance   cosine tolerance for the orthogonality check (default 1.0e-8)
     * @param squaredDistanceFunction the squared distance function to use.
     * @return smallest pair of deviation and (u,v) parameter value pair for the projection result.
     */
    @NotNull
    @Override
    public ProjectionInfo project(@NotNull ProjectionInfo info,
                                  @NotNull Accuracy distanceTolerance,
                                  double absCosineTolerance,
                                  @NotNull SquaredDistanceFunction squaredDistanceFunction)
    {
        ProjectionInfo bestInfo;

        double accuracy;
        if (!distanceTolerance.isAbsolute())
        {
            // TODO Avoid double approximation by storing the deviation in control mesh
            accuracy = distanceTolerance.getEpsilon(this.controlMesh.getBounds3D().getExtent().length());
        }
        else
        {
            accuracy = distanceTolerance.getEpsilon();
        }
        double distanceSquaredTolerance = MathUtil.square(accuracy);

        // Standardwerte im Zweifelsfall
        bestInfo = info;

        Interval intervalU = this.knotVectorU.getParameterInterval();
        double minU = intervalU.getStart();
        double maxU = intervalU.getEnd();
        Interval intervalV = this.knotVectorV.getParameterInterval();
        double minV = intervalV.getStart();
        double maxV = intervalV.getEnd();

        // Iterates while the point is too far and the distance vector is not yet orthogonal to
        // both derivatives.
        while (bestInfo.distanceSquared > distanceSquaredTolerance
                && (bestInfo.absCosineU > absCosineTolerance
                || bestInfo.absCosineV > absCosineTolerance))
        {
            // Parameter auf den gültigen Bereich begrenzen:

            double u1 = bestInfo.nextU;
            if (u1 < minU)
            {
                // Unbound directions accept any value, periodic ones wrap around, others clamp to
                // the end.
                if (this.knotVectorU.isUnbound())
                {
                    // alles gut!
                }
                else if (this.knotVectorU.isPeriodic())
                {
                    u1 = this.knotVectorU.normalizeParameter(u1);
                }
                else
                {
                    u1 = minU;
                }
            }
            else if (u1 > maxU)
            {
                if (this.knotVectorU.isUnbound())
                {
                    // überhaupt kein Problem
                }
                else if (this.knotVectorU.isPeriodic())
                {
                    u1 = this.knotVectorU.normalizeParameter(u1);
                }
                else
                {
                    u1 = maxU;
                }
            }

            double v1 = bestInfo.nextV;
            if (v1 < minV)
            {
                if (this.knotVectorV.isUnbound())
                {
                    // alles gut!
                }
                else if (this.knotVectorV.isPeriodic())
                {
                    v1 = this.knotVectorV.normalizeParameter(v1);
                }
                else
                {
                    v1 = minV;
                }
            }
            else if (v1 > maxV)
            {
                if (this.knotVectorV.isUnbound())
                {
                    // überhaupt kein Problem
                }
                else if (this.knotVectorV.isPeriodic())
                {
                    v1 = this.knotVectorV.normalizeParameter(v1);
                }
                else
                {
                    v1 = maxV;
                }
            }

            // If clamping leaves the parameters unchanged no progress is possible.
            if (u1 == bestInfo.getU() && v1 == bestInfo.getV())
            {
                break;
            }

            ProjectionInfo testPair = new ProjectionInfo(this, squaredDistanceFunction, bestInfo.target, u1, v1);
            // Stops as soon as a step does not reduce the distance, so the result never gets worse
            // than the start.
            if (testPair.distanceSquared >= bestInfo.distanceSquared)
            {
                break;
            }
            bestInfo = testPair;
            // Stops when the predicted parameter step times the derivative length is below the
            // tolerance in both directions.
            if (MathUtil.square(bestInfo.getU() - bestInfo.nextU) * bestInfo.derivativeU1LenSquared <= distanceSquaredTolerance &&
                    MathUtil.square(bestInfo.getV() - bestInfo.nextV) * bestInfo.derivativeV1LenSquared <= distanceSquaredTolerance)
            {
                break;
            }
        }
        return bestInfo;
    }

    /**
     * Projects a curve in 3D onto this surface and returns the projected curve in 2D.
     * If the curve is far from the surface <code>null</code> is returned
     *
     * @param curve    The 3D-curve to project onto the surface.
     * @param accuracy The absolute accuracy required for this projection.
     * @return the projected curve or <code>null</code> if the projection fails for some reason.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public <CP extends Coordinates, CMP extends MutableCoordinates, CD extends Coordinates, CPE extends Coordinates, CDE extends Coordinates>
    NurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> mapCurve(
            @NotNull ParametricCurve<CP, CMP, CD, CPE, CDE> curve,
            @NotNull Accuracy accuracy)
    {
        return mapCurve(curve, 0.0, accuracy);
    }

    /**
     * Projects a parametric curve in 3D onto this surface and returns the projected curve in 2D.
     * If the curve is far from the surface <code>null</code> is returned
     *
     * @param curve    The 3D-curve to project onto the surface.
     * @param distance_signed The signed constant distance of the curve from the surface.
     * @param accuracy        The absolute accuracy required for this projection.
     * @return the projected curve or <code>null</code> if the projection fails for some reason.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public <CP extends Coordinates, CMP extends MutableCoordinates, CD extends Coordinates, CPE extends Coordinates, CDE extends Coordinates>
    NurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> mapCurve(
            @NotNull ParametricCurve<CP, CMP, CD, CPE, CDE> curve,
            double distance_signed,
            @NotNull Accuracy accuracy)
    {
        // For a signed offset the distance function measures deviation from the offset distance
        // instead of from the surface.
        final SquaredDistanceFunction sqf = (distance_signed == 0.0) ? SquaredDistanceFunction.DEFAULT
                : ((distance_signed > 0.0) ? ((p1, p2) -> MathUtil.square(Math.abs(p1.minus(p2).length() - distance_signed)))
                : ((p1, p2) -> MathUtil.square(Math.abs(p1.minus(p2).length() + distance_signed)))
        );

        double maxDeviation = accuracy.isAbsolute() ? accuracy.getEpsilon() : accuracy.getEpsilon(curve.getFastBounds3D().getRadius());
        // Each single projection uses an eighth of the allowed deviation.
        Accuracy mcAccuracy = Accuracy.absolute(1 / 8.0 * maxDeviation);
        double maxSquaredDeviation = MathUtil.square(maxDeviation);

        int degree = Math.max(curve.getSegmentComplexity(), Math.max(getDegreeU(), getDegreeV()));
        double[] values = ConcreteNurbsCurve.createTestKnots(2 * degree, curve.getSegmentBoundaries());

        List<Point2D> points = new ArrayList<>(values.length);

        for (double value : values)
        {
            ProjectionInfo pair = project(findStartInfo(curve.calcPoint3D(value)),
                    mcAccuracy, CURVE_MAPPING_COSINE_ACCURACY, sqf);

            if (pair.distanceSquared > maxSquaredDeviation)
            {
                Debug.error("Curve too far from surface: %0 > %1!", pair.distanceSquared, maxSquaredDeviation);
                return null;
            }

            points.add(new Point2D(pair.getU(), pair.getV()));
        }

        sanitize(points);

        IPoint2D start2 = points.get(0);
        IPoint2D end2 = points.get(points.size() - 1);
        IVector2D line2 = end2.minus(start2).getNormalized();
        // If all sample points lie on the straight line from start to end in parameter space, a 2D
        // line is returned.
        if (!line2.isZero())
        {
            boolean ok = true;
            for (int i = 1; i < points.size() - 1; i++)
            {
                if (Math.abs(points.get(i).minus(start2).getNormalized().cross(line2)) > 1.0e-6)
                {
                    ok = false;
                    break;
                }
            }
            if (ok)
            {
                return NurbsCurve.createLine2D(start2, end2);
            }
        }

        Indexable<IPoint3D> c_points = curve.calcFitPoints3D(new FitAccuracy(Accuracy.absolute(maxDeviation), Accuracy.relative(1.0e-3)));

        points.clear();
        ProjectionInfo last = null;
        for (IPoint3D p : c_points)
        {
            final ProjectionInfo pair;
            // After a point near a singularity, the previous result is not used as start and a
            // fresh search is done.
            if (last == null || this.getSingularityType(last.precalcPoint.u, last.precalcPoint.v, SINGULARITY_ACCURACY) != null)
            {
                // Do not use prev points within a singularity!
                pair = this.findStartInfo(p);
            }
            else
            {
                pair = last.forTarget(p);
            }
            last = this.project(pair, mcAccuracy, CURVE_MAPPING_COSINE_ACCURACY, sqf);

            if (last.distanceSquared > maxSquaredDeviation)
            {
                Debug.error("Curve too far from surface: %0 > %1!", last.distanceSquared, maxSquaredDeviation);
                return null;
            }

            points.add(new Point2D(last.getU(), last.getV()));
        }

        // Make the points continous without jumps by periodic knot vectors.
        sanitize(points);

        return NurbsCurve.createPolyline2D(points);
    }

    private void sanitize(@NotNull List<Point2D> points)
    {
        if (points.isEmpty())
        {
            return;
        }
        if (this.knotVectorU.isPeriodic())
        {
            sanitize(points, this.knotVectorU, Coordinate.X);
        }
        if (this.knotVectorV.isPeriodic())
        {
            sanitize(points, this.knotVectorV, Coordinate.Y);
        }
    }

    //
    // Make the points continuous without jumps by periodic knot vectors.
    //
    private void sanitize(@NotNull List<Point2D> points, @NotNull KnotVector knotVector, @NotNull Coordinate coordinate)
    {
        double period = knotVector.getParameterRange();
        double halfPeriod = 0.5 * period;
        double lastFoundValue = points.get(0).get(coordinate);
        double dx = 0.0;
        for (Point2D q : points)
        {
            double newFoundValue = q.get(coordinate);
            // Points near a singularity keep their value and do not advance the reference value.
            if (this.getSingularityType(q.getX(), q.getY(), SINGULARITY_ACCURACY) != null)
            {
                continue;
            }
            double newValue = dx + newFoundValue - lastFoundValue;
            // A jump of more than half a period is treated as wrapping around. Example: period 1,
            // values 0.95 then 0.05 become 0.95 then 1.05.
            if (Math.abs(newValue) > halfPeriod)
            {
                if (newValue < 0)
                {
                    while (newValue <= -halfPeriod)
                    {
                        dx += period;
                        newValue += period;
                    }
                }
                else
                {
                    while (newValue >= halfPeriod)
                    {
                        dx -= period;
                        newValue -= period;
                    }
                }
            }
            lastFoundValue = newFoundValue + dx;
            if (dx != 0)
            {
                q.set(coordinate, lastFoundValue);
            }
        }
    }

    /**
     * Generates a mesh of ISO-curves in U and V direction.
     * Additionally, the surface border is included in the mesh.
     *
     * @param uLines      the number of ISO-curves in U-direction.
     * @param vLines      the number of ISO-curves in V-direction.
     * @param minAccuracy the minimal accuracy for the ISO-curve polylines.
     * @param medAccuracy the medium accuracy for the ISO-curve polylines.
     * @return a list of lines, polylines or points.
     */
    @NotNull
    @Override
    public IsoMesh calcIsoLineMesh(int uLines,
                                   int vLines,
                                   @NotNull Accuracy minAccuracy,
                                   @NotNull Accuracy medAccuracy)
    {
        if (this.surfaceTailoring == null)
        {
            return BasicNurbsSurface.super.calcIsoLineMesh(uLines, vLines, minAccuracy, medAccuracy);
        }

        // Without the nurbs.surf.hash.planar parameter, simple planar trimmed surfaces get only
        // their boundary.
        if (!ISO_HASH_PLANAR && this.isSimplePlanar())
        {
            // Only the boundary is drawn for simple planar surfaces.
            return new IsoMesh(this.surfaceTailoring.calcBoundaryFitPoints3D(this, new FitAccuracy(minAccuracy, medAccuracy)));
        }

        KnotVector knotU = this.getKnotVectorU();
        KnotVector knotV = this.getKnotVectorV();

        Bounds2D bounds = this.surfaceTailoring.getExtent();
        Interval ispU, ispV;
        if (this.surfaceTailoring.clipsToOutside())
        {
            if (knotU.isPeriodic() && bounds.getExtent().getY() == knotV.getParameterRange())
            {
                ispU = new BasicInterval(bounds.getMaximalCorner().getX(), bounds.getMinimalCorner().getX() + knotU.getParameterRange());
            }
            else
            {
                ispU = knotU.getParameterInterval();
            }

            if (knotV.isPeriodic() && bounds.getExtent().getX() == knotU.getParameterRange())
            {
                ispV = new BasicInterval(bounds.getMaximalCorner().getY(), bounds.getMinimalCorner().getY() + knotV.getParameterRange());
            }
            else
            {
                ispV = knotV.getParameterInterval();
            }
        }
        else
        {
            // TODO Choose the "largest" period interval or combine the extents appropriately
            Interval periodU = knotU.getPeriod();

            ispU = (periodU != null) ? periodU.periodicIntersect(bounds.getXInterval(), periodU.getExtent()) : bounds.getXInterval();

            Interval periodV = knotV.getPeriod();

            ispV = (periodV != null) ? periodV.periodicIntersect(bounds.getYInterval(), periodV.getExtent()) : bounds.getYInterval();
        }

        List<List<IPoint3D>> lines = this.surfaceTailoring.calcBoundaryFitPoints3D(this, new FitAccuracy(minAccuracy, medAccuracy));
        BoundingBox3D bb = new BoundingBox3D();
        for (List<IPoint3D> box : lines)
        {
            bb.addAll(box);
        }
        double minExtent = minAccuracy.getEpsilon(bb.getDiameter());

        Interval parameterIntervalU = knotU.getPeriod();
        Interval parameterIntervalV = knotV.getPeriod();

        // A direction is closed when its used interval covers a full period.
        boolean isClosedU = (parameterIntervalU != null && ispU.getExtent() == parameterIntervalU.getExtent());
        boolean isClosedV = (parameterIntervalV != null && ispV.getExtent() == parameterIntervalV.getExtent());

        // Skip the duplicate iso line in closed directions.
        double ui_step = ispU.getExtent() / (uLines - (isClosedU ? 0 : 1));
        double vi_step = ispV.getExtent() / (vLines - (isClosedV ? 0 : 1));

        IsoMesh mesh = new IsoMesh(lines);
        for (int i = 0; i < uLines; i++)
        {
            double iso = knotU.normalizeParameter(ispU.getStart() + i * ui_step);
            NurbsCurve<?, ?, ?, ?, ?> iso1 = this.calcIsoCurveAtU(iso);
            // Iso curves that collapse below the minimal extent, such as at poles, are skipped.
            if (iso1 == null || iso1.getControlPolygon().getBounds3D().getDiameter() <= minExtent)
            {
                continue;
            }

            List<Line2D> clip = this.surfaceTailoring.clipToSurface(new Line2D.Double(iso, ispV.getStart(), iso, ispV.getEnd()));
            for (Line2D line2D : clip)
            {
                mesh.addLineAtU(iso, iso1.calcFitPoints3D(line2D.getY1(), line2D.getY2(), minAccuracy, medAccuracy));
            }
        }

        for (int i = 0; i < vLines; i++)
        {
            double iso = knotV.normalizeParameter(ispV.getStart() + i * vi_step);
            NurbsCurve<?, ?, ?, ?, ?> iso2 = this.calcIsoCurveAtV(iso);
            if (iso2 == null || iso2.getControlPolygon().getBounds3D().getDiameter() <= minExtent)
            {
                continue;
            }

            List<Line2D> clip = this.surfaceTailoring.clipToSurface(new Line2D.Double(ispU.getStart(), iso, ispU.getEnd(), iso));
            for (Line2D line2D : clip)
            {
                mesh.addLineAtV(iso, iso2.calcFitPoints3D(line2D.getX1(), line2D.getX2(), minAccuracy, medAccuracy));
            }
        }

        return mesh;
    }

    /**
     * Calculates a list of fit points for a parametric curve on this surface.
     * The fitpoints returned are 3D points on the surface for the parameter
     * values of the curve.
     *
     * @param curve    the 2D-curve in surface parameter space.
     * @param accuracy the accuracy for the fit point generation.
     * @return the list of fit points.
     */
    @NotNull
    @Override
    public List<IPoint3D> calcParametricCurveFitPoints(@NotNull BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D> curve,
                                                       @NotNull Accuracy accuracy)
    {
        boolean isLinear = (curve.getDegree() == 1 && !curve.getPointAccess().isRational());

        // The relative accuracy is taken from the length of the control mesh extent.
        double minDistance = getControlMesh().getBounds3D().getExtent().length();

        double epsilon = accuracy.getEpsilon(minDistance);
        int degree = Math.max(getDegreeU(), getDegreeV());
        int minSteps = 2 * degree;
        double maxSquaredDeviation = MathUtil.square(epsilon);

        LinkedList<IPoint3D> fitPoints = new LinkedList<>();

        // Calculate one point per minSteps and let points be inserted recursively:
        DoubleIndexable validKnotSpans = curve.getKnotVector().getValidKnotSpans();
        for (int i = 0; i < validKnotSpans.size() - 1; i++)
        {
            double nowU;
            double lastU = validKnotSpans.get(i);
            double nextU = validKnotSpans.get(i + 1);
            double uStep = (nextU - lastU) / minSteps;
            KnotVector.SingleLinkedPoint<IPoint3D> fstSurfaceNP;
            if (fitPoints.isEmpty())
            {
                IPoint2D pnt = curve.calcPoint2D(lastU);
                fstSurfaceNP = new KnotVector.SingleLinkedPoint<>(lastU, calcPoint3D(pnt.getX(), pnt.getY()));
            }
            else
            {
                fstSurfaceNP = new KnotVector.SingleLinkedPoint<>(lastU, fitPoints.getLast());
            }
            // A linear non-rational curve on a degree 1 surface needs only the span end points.
            if (degree == 1 && isLinear)
            {
                if (fitPoints.isEmpty())
                { // needs one point at least
                    fitPoints.add(fstSurfaceNP.point);
                }
                IPoint2D pnt = curve.calcPoint2D(nextU);
                fitPoints.add(calcPoint3D(pnt.getX(), pnt.getY()));
            }
            else
            {
                KnotVector.SingleLinkedPoint<IPoint3D> surfaceNP = fstSurfaceNP;
                for (int f = 1; f <= minSteps; f++)
                {
                    nowU = lastU + uStep * f;
                    IPoint2D pnt = curve.calcPoint2D(nowU);
                    KnotVector.SingleLinkedPoint<IPoint3D> newSurfaceNP = new KnotVector.SingleLinkedPoint<>(nowU,
                            calcPoint3D(pnt.getX(), pnt.getY()));
                    surfaceNP.next = newSurfaceNP;
                    insertFitPoints(curve, surfaceNP, maxSquaredDeviation);
                    surfaceNP = newSurfaceNP;
                }
                if (fitPoints.isEmpty())
                { // needs one point at least
                    // For the first span the first point is added too, later spans skip it as it
                    // ends the previous span.
                    fstSurfaceNP.consumeAllPoints((Consumer<IPoint3D>) fitPoints::add);
                }
                else
                { // the first point is already contained
                    assert fstSurfaceNP.next != null;
                    fstSurfaceNP.next.consumeAllPoints((Consumer<IPoint3D>) fitPoints::add);
                }
            }
        }
        return fitPoints;
    }

    // Recursively inserts fit points between a point and its successor until the tolerance is met.
    private void insertFitPoints(@NotNull BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D> curve,
                                 @NotNull KnotVector.SingleLinkedPoint<IPoint3D> surfaceNP,
                                 double squaredTolerance)
    {
        KnotVector.SingleLinkedPoint<IPoint3D> p2 = surfaceNP.next;
        if (p2 == null)
        {
            return;
        }

        // A segment shorter than the tolerance is accepted without subdivision.
        if (p2.point.minus(surfaceNP.point).lengthSquared() <= squaredTolerance)
        {
            return;
        }

        double fillU = 0.5 * (surfaceNP.uValue + p2.uValue);
        IPoint2D pnt = curve.calcPoint2D(fillU);
        IPoint3D fillQ = this.calcPoint3D(pnt.getX(), pnt.getY());
        KnotVector.SingleLinkedPoint<IPoint3D> fillNew = new KnotVector.SingleLinkedPoint<>(fillU, fillQ);
        surfaceNP.next = fillNew;
        fillNew.next = p2;
        IVector3D pc_fceQI = fillQ.minus(surfaceNP.point);
        IVector3D pc_fceQI2 = fillQ.minus(p2.point);
        double fce = pc_fceQI.plus(pc_fceQI2).lengthSquared();
        // The sum of both vectors from the middle point is twice its offset from the chord
        // midpoint; within twice the tolerance the subdivision stops.
        if (fce <= 4.0 * squaredTolerance) // "Parallelogramm-Fläche"
        {
            return;
        }

        insertFitPoints(curve, surfaceNP, squaredTolerance);
        insertFitPoints(curve, fillNew, squaredTolerance);
    }

    @Override
    @Nullable
    public Shape mapMixedLoops(@NotNull Countable<? extends Countable<? extends MapCurveProvider>> mixedLoops,
                               double scaling,
                               boolean flipOutside,
                               @NotNull Accuracy accuracy,
                               boolean incrementalFit)
    {
        try
        {
            // An inverted surface flips the meaning of outside for the loops.
            return new LoopMapping<>(this, mixedLoops, scaling, flipOutside ^ hasInverseOrientation(), accuracy, incrementalFit).performMapping();
        }
        catch (MappingException e)
        {
            Debug.error(e);
            throw e;
        }
    }
}
