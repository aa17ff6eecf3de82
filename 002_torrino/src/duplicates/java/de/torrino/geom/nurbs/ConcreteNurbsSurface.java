package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.MutableDoubleIndexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.generics.mda.TwoDimensionalDoubleReadAccess;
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
import de.torrino.trafo.HomCoords2D;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A {@link NurbsSurface} basic implementation.
 * <p>
 * The surface can be defined by a {@link BasicControlMesh} and two {@link KnotVector knot vectors}.
 */
public class ConcreteNurbsSurface<
		P extends Coordinates,
		MP extends MutableCoordinates,
		D extends Coordinates
		> implements BasicNurbsSurface<P, MP, D>
{
	private static final boolean ISO_HASH_PLANAR = Utility.getBooleanParameter("nurbs.surf.hash.planar", false);
	static final double CURVE_MAPPING_COSINE_ACCURACY = 1e-3;
	private static final int TEST_KNOTS_INITIAL_SPAN_DIVIDER = 4;

	@NotNull
	private final BasicControlMesh<P, MP, D> controlMesh;
	@NotNull
	private final KnotVector knotVectorU;
	@NotNull
	private final KnotVector knotVectorV;

	private final boolean[] closedU;
	private final Boolean globalClosedU;
	private final boolean[] closedV;
	private final Boolean globalClosedV;

	@Nullable private final SurfaceTailoring surfaceTailoring;

	@NotNull private final List<Singularity> singularities;

	@Nullable private Boolean normalInversion;

	static final Accuracy LINE_SINGULARITY_ACCURACY = SINGULARITY_ACCURACY;

	/**
	 * Constructs a {@link ConcreteNurbsSurface} based on the given control mesh and knot vectors
	 *
	 * @param originalMesh the {@link ControlMesh}
	 * @param knotVectorU the control mesh's {@link KnotVector} in u
	 * @param knotVectorV the control mesh's {@link KnotVector} in v
	 * @param surfaceTailoring a polygon which tailors the surface domain, if needed (sharing its coordinate system with <code>knotVector...</code>)
	 *
	 * @throws NullPointerException if the mesh or a knot vector is <code>null</code>
	 * @throws IllegalArgumentException if the knot vectors do not match the control mesh
	 */
	public ConcreteNurbsSurface(@NotNull ControlMesh<P, MP, D> originalMesh, @NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV, @Nullable SurfaceTailoring surfaceTailoring) {
		this(originalMesh, knotVectorU, knotVectorV, surfaceTailoring, new LinkedList<>(), null);
	}

    ConcreteNurbsSurface(@NotNull ControlMesh<P, MP, D> originalMesh, @NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV, @Nullable SurfaceTailoring surfaceTailoring, @NotNull List<Singularity> singularities, @Nullable Boolean normalInversion) {
		// The knot vectors are checked against the mesh before anything else, so a mismatch throws
		// before any state is built.
		knotVectorU.checkMatchU(originalMesh);
		knotVectorV.checkMatchV(originalMesh);

		controlMesh = originalMesh.toBasic();

		this.knotVectorU = knotVectorU;
		this.knotVectorV = knotVectorV;

		this.surfaceTailoring = surfaceTailoring;

		PointAccess<P, MP, D, IPoint3D, IVector3D> projectPA = originalMesh.getPointAccess();
		// The closedness tolerance is relative, 1e-8 of the extent of the projected control
		// points, so it scales with the size of the model.
		double epsilon = 1e-8 * CoordinateBounds.getMultiExtent(projectPA.getNonRationalCoordinates(), Types.view(originalMesh.linearizedPoints(), projectPA::projectPoint));

		closedU = calculateClosedness(getControlPolygonsInU(), projectPA, knotVectorU, epsilon);
		closedV = calculateClosedness(getControlPolygonsInV(), projectPA, knotVectorV, epsilon);

		// Whether the surface is closed in u depends on the u polygons grouped along v, hence the
		// v degree here, and the reverse for v.
		globalClosedU = combine(closedU, knotVectorV.getDegree());
		globalClosedV = combine(closedV, knotVectorU.getDegree());

		if (globalClosedU == null) {
			Debug.warn("Unclear close state for U polygons!");
		}
		if (globalClosedV == null) {
			Debug.warn("Unclear close state for V polygons!");
		}

		// The cache must exist before any call to getPrecalcPoints; it starts empty and is filled
		// on first use.
		_precalcPoints = new LinkedList<>();

		this.singularities = singularities;

		this.normalInversion = normalInversion;
	}

	/**
	 * Constructs a {@link ConcreteNurbsSurface} based on the given control mesh and knot vectors
	 *
	 * @param originalMesh the {@link ControlMesh}
	 * @param knotVectorU the control mesh's {@link KnotVector} in u
	 * @param knotVectorV the control mesh's {@link KnotVector} in v
	 *
	 * @throws NullPointerException if any parameter is <code>null</code>
	 * @throws IllegalArgumentException if the knot vectors do not match the control mesh
	 */
	public ConcreteNurbsSurface(@NotNull ControlMesh<P, MP, D> originalMesh, @NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV) {
		this(originalMesh, knotVectorU, knotVectorV, null);
	}

	@Override
	@Nullable
	public Singularity.Type getSingularityType(double u, double v) {
		for (Singularity singularity : singularities) {
			if (singularity.getIntervalU().contains(u) && singularity.getIntervalV().contains(v)) {
				return singularity.getType();
			}
		}
		return null;
	}

	@Override
	public @Nullable Singularity.Type getSingularityType(double u, double v, @NotNull Accuracy accuracy) {
		Singularity singularity = getSingularity(u, v, accuracy);
		return singularity != null ? singularity.getType() : null;
	}

	@Override
	public @Nullable Singularity getSingularity(double u, double v, @NotNull Accuracy accuracy) {
		for (Singularity singularity : singularities) {
			if (singularity.isNear(knotVectorU, u, knotVectorV, v, accuracy)) {
				return singularity;
			}
		}
		return null;
	}

	@Override
	public boolean hasInverseOrientation() {
		// An unknown orientation (null) counts as not inverted.
		return normalInversion != null && normalInversion;
	}

	@Override
	public void setNormalInversion(@Nullable Boolean normalInversion) {
		this.normalInversion = normalInversion;
	}

	@Override
	public @Nullable Boolean getNormalInversion() {
		return normalInversion;
	}

	private final List<NurbsSurface.PrecalcPoint<P, MP, D>> _precalcPoints;

	@NotNull
	protected List<NurbsSurface.PrecalcPoint<P, MP, D>> getPrecalcPoints() {
		// Built lazily under a lock on the list itself; addSingularity clears it, so the next call
		// rebuilds it with the new singularities taken into account.
		synchronized (_precalcPoints) {
			if (_precalcPoints.isEmpty()) {
				MutableDoubleIndexable pointsU = ParametricCurve.createMutableTestParams(knotVectorU.getValidKnotSpans(), TEST_KNOTS_INITIAL_SPAN_DIVIDER * getDegreeU());
				MutableDoubleIndexable pointsV = ParametricCurve.createMutableTestParams(knotVectorV.getValidKnotSpans(), TEST_KNOTS_INITIAL_SPAN_DIVIDER * getDegreeV());

				Set<Integer> adjustedV = new HashSet<>();
				// Test points sitting on a singularity are moved off it so the precalculated
				// points give usable projection starts; without singularities the grid stays
				// regular.
				if (!singularities.isEmpty()) {
					for (int i = 0; i < pointsU.size(); ++i) {
						double u = pointsU.get(i);
						v: for (int j = 0; j < pointsV.size(); ++j) {
							// Each v index is moved at most once; a moved index keeps its new
							// value for all later u.
							if (!adjustedV.contains(j)) {
								double v = pointsV.get(j);
								Singularity.Type singularityType = getSingularityType(u, v, SINGULARITY_ACCURACY);
								if (singularityType != null) {
									switch (singularityType) {
										case VPole: {
											// move v inwards: try to avoid pollution at the pole (hopefully clearing singularity flag)
											double v2 = (j == 0 ? pointsV.get(j + 1) : pointsV.get(j - 1));
											double t = 0.75; // first try a quarter of the way towards the neighbour
											double vt = t * v + (1 - t) * v2;
											// After the first try at a quarter of the way, random
											// blends with a weight of at least one half on v are
											// tried; after 16 tries the surface is treated as
											// broken and an error is thrown.
											for (int count = 16; getSingularityType(u, vt) != null; ) {
												if (--count == 0) {
													throw new InternalError(String.format("Cannot avoid VPole singularity at v = %s", v));
												}
												double s = 0.5 + 0.5 * Math.random();
												vt = s * v + (1 - s) * v2;
											}
											pointsV.set(j, vt);
											adjustedV.add(j);
											break;
										}
										case VIntersection: {
											double v1, v2;
											double min;
											double delta;
											// At the ends the random position is drawn in the half
											// next to the end point; inside it is drawn in the
											// central quarter between the two neighbours, e.g.
											// with neighbours 1 and 2 in [1.375, 1.625].
											if (j == 0) {
												v1 = v;
												v2 = pointsV.get(j + 1);
												min = 0.0;
												delta = 0.5;
											} else if (j == pointsV.size() - 1) {
												v1 = pointsV.get(j - 1);
												v2 = v;
												min = 0.5;
												delta = 0.5;
											} else {
												v1 = pointsV.get(j - 1);
												v2 = pointsV.get(j + 1);
												min = 0.375;
												delta = 0.25;
											}
											double vt;
											for (int count = 16; ; ) {
												double t = min + delta * Math.random();
												vt = t * v1 + (1 - t) * v2;
												// At most 16 random positions are tried before
												// giving up with an error.
												if (count-- > 0) {
													if (getSingularityType(u, vt) == null) {
														break;
													}
												} else {
													throw new InternalError(String.format("Cannot avoid VIntersection singularity at v = %s", v));
												}
											}
											pointsV.set(j, vt);
											adjustedV.add(j);
											break;
										}
										case UPole: {
											double u2 = (i == 0 ? pointsU.get(i + 1) : pointsU.get(i - 1));
											double t = 0.75;
											double ut = t * u + (1 - t) * u2;
											for (int count = 16; getSingularityType(ut, v) != null; ) {
												if (--count == 0) {
													throw new InternalError(String.format("Cannot avoid UPole singularity at u = %s", u));
												}
												double s = 0.5 + 0.5 * Math.random();
												ut = s * u + (1 - s) * u2;
											}
											// A changed u applies to the whole row, so the v loop
											// for this u is left, and this u is not checked
											// against the remaining v values.
											pointsU.set(i, ut);
											break v;
										}
										case UIntersection: {
											double u1, u2;
											double min;
											double delta;
											if (i == 0) {
												u1 = u;
												u2 = pointsU.get(i + 1);
												min = 0.0;
												delta = 0.5;
											} else if (i == pointsU.size() - 1) {
												u1 = pointsU.get(i - 1);
												u2 = u;
												min = 0.5;
												delta = 0.5;
											} else {
												u1 = pointsU.get(i - 1);
												u2 = pointsU.get(i + 1);
												min = 0.375;
												delta = 0.25;
											}
											double ut;
											for (int count = 16; ; ) {
												double s = min + delta * Math.random();
												ut = s * u1 + (1 - s) * u2;
												if (count-- > 0) {
													if (getSingularityType(ut, v) == null) {
														break;
													}
												} else {
													throw new InternalError(String.format("Cannot avoid UIntersection singularity at u = %s", u));
												}
											}
											pointsU.set(i, ut);
											break v;
										}
									}
								}
							}
						}
					}
				}

				// The full u × v grid of test parameters is evaluated once; findStartInfo then
				// takes the closest of these points.
				for (double u : pointsU) {
					for (double v : pointsV) {
						_precalcPoints.add(new NurbsSurface.PrecalcPoint<>(this, u, v));
					}
				}
			}
		}

		return _precalcPoints;
	}

	@Override
	public void addSingularity(@NotNull Singularity singularity) {
		singularities.add(singularity);
		// Cached start points may lie on the new singularity, so they are dropped and recomputed
		// on the next use.
		_precalcPoints.clear();
	}

	@Override
	public @Nullable SurfaceTailoring getSurfaceTailoring() {
		return surfaceTailoring;
	}

	/**
	 * Gives the common closedness of all windows of degree + 1 neighbouring polygons, or null when
	 * windows disagree; a window counts as closed only when all of its polygons are closed. It is
	 * also null when there are no more than degree polygons, since then there is no window.
	 */
	@Nullable
	private static Boolean combine(@NotNull boolean[] f, int degree) {
		Boolean result = null;
		for (int i = degree, iEnd = f.length; i < iEnd; ++i) {
			boolean v = combine(f, i - degree, degree + 1);
			if (result == null) {
				result = v;
			} else if (v != result) {
				return null;
			}
		}
		return result;
	}

	/**
	 * True only when all length entries from offset on are true; it stops at the first false.
	 */
	private static boolean combine(@NotNull boolean[] f, int offset, int length) {
		boolean result = f[offset];
		int i = 1;
		while (result && i < length) {
			result = f[offset + i];
			++i;
		}
		return result;
	}

	@NotNull
	private boolean[] calculateClosedness(@NotNull Indexable<ControlPolygon<P, MP, D, IPoint3D, IVector3D>> polygons, @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> projectPA, @NotNull KnotVector knotVector, double epsilon) {
		boolean[] result = new boolean[ polygons.size() ];
		for (int i = result.length - 1; i >= 0; --i) {
			ControlPolygon<P, MP, D, IPoint3D, IVector3D> line = polygons.get(i);
			// Closedness compares the curve end points at both ends of the parameter range after
			// projection, within epsilon.
			IPoint3D start = projectPA.projectPoint(knotVector.calcPoint(knotVector.getMinParameterValue(), line));
			IPoint3D end = projectPA.projectPoint(knotVector.calcPoint(knotVector.getMaxParameterValue(), line));
			result[i] = TrafoUtil.equals(start, end, epsilon);
		}
		return result;
	}

	@Override
	@NotNull
	public Interval getParameterIntervalU() {
		return knotVectorU.getParameterInterval();
	}

	@Override
	@NotNull
	public Interval getParameterIntervalV() {
		return knotVectorV.getParameterInterval();
	}

	@Override
	public boolean isValidParameter(double u, double v) {
		return knotVectorU.isInRange(u) && knotVectorV.isInRange(v);
	}

	/**
	 * Creates a surface of revolution by rotating the given curve around an axis.
	 * @param rotationCurve the rotated curve, parameters for the <code>u</code> parameter
	 * @param origin a point on the axis
	 * @param axis the axis direction
	 * @param startAngle the initial rotation angle
	 * @param deltaAngle the delta rotation angle
	 */
	@NotNull
	static ConcreteNurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> createSurfaceOfRevolutionPrepared(
			@NotNull BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> rotationCurve,
			@NotNull IPoint3D origin,
			@NotNull IVector3D axis,
			@NotNull Angle startAngle,
			@NotNull Angle deltaAngle
	) {
		if (axis.isZero()) {
			throw new IllegalArgumentException("Axis must not be zero!");
		}
		ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> gentrix = NurbsCurve.createUnitArc2D(deltaAngle);

		Transformation3D axisTrafo = Transformation3D.createTranslation(origin).mult(TrafoUtil.getArbitraryAxisTransformation(axis));
		Transformation3D axisTrafoInv = TrafoUtil.getInverseArbitraryAxisTransformation(axis).mult(Transformation3D.createInverseTranslation(origin));

		int i = 0;
		RationalControlMesh controlMesh = new RationalControlMesh(rotationCurve.getNumControlPoints(), gentrix.getNumControlPoints());
		HomCoords3D pt = new HomCoords3D();
		for (IHomCoords3D prof : rotationCurve.getControlPoints()) {
			// Each profile point is moved into the axis frame so that its distance from the axis
			// and its angle around it can be read from x and y.
			IHomCoords3D profAt0 = axisTrafoInv.mult(prof);
			// The unit arc is rotated so that it starts at the point's own angle plus the start
			// angle, then moved back into world space.
			Transformation3D trafo = axisTrafo.mult(Transformation3D.createZRotation(Angle.atan2(profAt0.getY(), profAt0.getX(), Angle.ZERO_RADIANS).plus(startAngle)));
			double minorRadius = IVector2D.length(profAt0.getX(), profAt0.getY());
			int j = 0;
			for (IHomCoords2D p : gentrix.getControlPoints()) {
				// The arc point is scaled by the distance from the axis, and z and w are
				// multiplied by the arc weight so that the rational weights of profile and arc
				// combine.
				pt.setFrom(minorRadius * p.getX(), minorRadius * p.getY(), profAt0.getZ() * p.getW(), profAt0.getW() * p.getW());
				trafo.transform(pt);
				controlMesh.set(i, j++, pt);
			}
			++i;
		}
		return new ConcreteNurbsSurface<>(controlMesh, rotationCurve.getKnotVector(), gentrix.getKnotVector());
	}

	@Override
	@NotNull
	public KnotVector getKnotVectorU() {
		return knotVectorU;
	}

	@Override
	@NotNull
	public KnotVector getKnotVectorV() {
		return knotVectorV;
	}

	@Override
	@NotNull
	public ControlMesh<P, MP, D> getControlMesh() {
		return controlMesh;
	}

	@Override
	public void addControlMeshBounds(@NotNull VariableBounds3D bounds) {
		controlMesh.addBounds(bounds);
	}

	/**
	 * Returns a point on the {@link NurbsSurface}.
	 *
	 * @param u the parameter value within this surface in <em>u</em>.
	 * @param v the parameter value within this surface in <em>v</em>.
	 *
	 * @return a <code>P</code> representing the point on the {@link NurbsSurface}
	 */
	@Override
	@NotNull
	public P calcPoint(double u, double v) {
		u = knotVectorU.normalizeParameter(u);
		v = knotVectorV.normalizeParameter(v);
		return BasicControlMesh.getPointNoCheck(controlMesh, u, knotVectorU, v, knotVectorV);
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> toBasicSurface() {
		return this;
	}

	/**
	 * Returns a {@link BasicNurbsSurface} with an added {@link SurfaceTailoring}.
	 *
	 * @param tailoring domain tailoring
	 *
	 * @return a {@link BasicNurbsSurface} with that tailoring
	 */
	@NotNull
	public BasicNurbsSurface<P, MP, D> withTailoring(@NotNull SurfaceTailoring tailoring) {
		return new ConcreteNurbsSurface<>(controlMesh, knotVectorU, knotVectorV, tailoring, singularities, normalInversion);
	}

	/**
	 * Returns a {@link de.torrino.geom.nurbs.NurbsSurface.PointAndDerivatives} containing the basic {@link #calcPoint(double, double) point}
	 * and up to <code>numDers</code> partial derivatives.
	 *
	 * @param u the given parameter in <em>u</em>.
	 * @param v the given parameter in <em>v</em>.
	 * @param numDers the <em>maximal</em> order of derivatives &ge; <code>0</code>.
	 *
	 * @return a {@link de.torrino.geom.nurbs.NurbsSurface.PointAndDerivatives} containing the basic {@link #calcPoint(double, double) point} and up to <code>numDers</code> partial derivatives.
	 */
	@Override
	@NotNull
	public NurbsSurface.PointAndDerivatives<P, D> calcDerivatives(double u, double v, int numDers) {
		if (numDers < 0) {
			throw new IllegalArgumentException("numDers has to be positive!");
		}
		// With no derivatives requested only the point is computed, with an empty derivative
		// table.
		if (numDers == 0) {
			return new NurbsSurface.PointAndDerivatives<>(u, v, calcPoint(u, v), getPointAccess().zeroDerivative(), 0, 0);
		}
		// Normalize the arguments
		u = knotVectorU.normalizeParameter(u);
		v = knotVectorV.normalizeParameter(v);
		int degreeU = knotVectorU.getDegree();
		int degreeV = knotVectorV.getDegree();
		return calcDerivatives(degreeU, knotVectorU.findSpan(u), u, degreeV, knotVectorV.findSpan(v), v, numDers);
	}

	@NotNull
	private NurbsSurface.PointAndDerivatives<P, D> calcDerivatives(
			int degreeU, int spanU, double u,
			int degreeV, int spanV, double v,
			int numDers
	)
	{
		// Derivatives above the degree are zero, so each direction only computes up to its degree.
		int diU = Math.min(degreeU, numDers);
		int diV = Math.min(degreeV, numDers);
		TwoDimensionalDoubleReadAccess dersU = knotVectorU.dersBasisFuns(spanU, u);
		TwoDimensionalDoubleReadAccess dersV = knotVectorV.dersBasisFuns(spanV, v);
		PointAccess<P, MP, D, ?, ?> pointAccess = controlMesh.getPointAccess();
		Indexable<CoordinateAccess> cmAccess = pointAccess.getAllCoordinates();
		// Initialize result matrix SKL
		MutableCoordinates[] temp = pointAccess.makeMutPointArray(degreeV + 1);
		MutableCoordinates result = pointAccess.makeMutablePoint();
		// Compute all derivatives of u-direction
		NurbsSurface.PointAndDerivatives<P, D> ret = null;
		for (int k = 0; k <= diU; k++) {
			for (int s = 0; s <= degreeV; s++) {
				temp[s] = pointAccess.makeMutablePoint();
				for (int r = 0; r <= degreeU; r++) {
					// First step: each of the degreeV + 1 columns gets the k-th u derivative
					// combined from the degreeU + 1 control points of the span.
					MutableCoordinates.multAdd(cmAccess, temp[s], dersU.getElementAt(k, r), controlMesh.get(spanU - degreeU + r, spanV - degreeV + s));
				}
			}

			// Mixed orders are limited to k + l ≤ numDers.
			int dd = Math.min(numDers - k, diV);
			for (int l = 0; l <= dd; l++) {
				pointAccess.nullify(result);
				for (int s = 0; s <= degreeV; s++) {
					MutableCoordinates.multAdd(cmAccess, result, dersV.getElementAt(l, s), temp[s]);
				}
				// Order (0,0) is the point itself and must come first, because it creates the
				// result that holds the derivatives.
				if (k == 0 && l == 0) {
					// create result object
					ret = new NurbsSurface.PointAndDerivatives<>(u, v, pointAccess.toElement(result), pointAccess.zeroDerivative(), numDers + 1, numDers + 1);
				} else {
					assert ret != null;
					ret.derivatives.set(k, l, pointAccess.toDerivative(result));
				}
			}
		}
		assert ret != null;
		return ret;
	}


	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> transposed() {
		return new ConcreteNurbsSurface<>(
				controlMesh.getTransposed(), knotVectorV, knotVectorU,
				surfaceTailoring == null ? null : surfaceTailoring.transposed(),
				Types.map(singularities, Singularity::getTransposed),
				normalInversion != null ? !normalInversion : null
		);
	}

	@Override
	@NotNull
	public List<Singularity> getSingularities() {
		return Collections.unmodifiableList(singularities);
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> withAdaptedURange(double uStart, double uEnd) {
		if (uEnd <= uStart) {
			throw new IllegalArgumentException("uEnd has to be larger than uStart!");
		}
		Interval parameterIntervalU = getParameterIntervalU();
		// Linear map from the old u range to the new one, used for the tailoring and the
		// singularities: old [0,2] onto [10,14] gives factor 2 and delta 10.
		double factor = (uEnd - uStart) / parameterIntervalU.getExtent();
		double delta = uStart - factor * parameterIntervalU.getStart();
		return new ConcreteNurbsSurface<>(
				controlMesh,
				knotVectorU.withRange(uStart, uEnd),
				knotVectorV,
				surfaceTailoring == null ? null : surfaceTailoring.transformed(new Matrix3X2(factor, 0, delta, 0, 1, 0)),
				Types.map(singularities, singularity -> singularity.withChangedURange(parameterIntervalU, new BasicInterval(uStart, uEnd))),
				normalInversion
		);
	}

	static void adaptionRangeCheck(@NotNull Interval range) {
		if (!range.isValid() || range.isUnbound() || range.isSingular()) {
			throw new IllegalArgumentException(String.format("Range has to be valid, bound and non-singular, but is %s!", range));
		}
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> withAdaptedURange(@NotNull Interval range) {
		adaptionRangeCheck(range);
		return withAdaptedURange(range.getStart(), range.getEnd());
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> withAdaptedVRange(double vStart, double vEnd) {
		if (vEnd <= vStart) {
			throw new IllegalArgumentException("vEnd has to be larger than vStart!");
		}
		Interval parameterIntervalV = getParameterIntervalV();
		double factor = (vEnd - vStart) / parameterIntervalV.getExtent();
		double delta = vStart - factor * parameterIntervalV.getStart();
		return new ConcreteNurbsSurface<>(
				controlMesh,
				knotVectorU,
				knotVectorV.withRange(vStart, vEnd),
				surfaceTailoring == null ? null : surfaceTailoring.transformed(new Matrix3X2(1, 0, 0, 0, factor, delta)),
				Types.map(singularities, singularity -> singularity.withChangedVRange(parameterIntervalV, new BasicInterval(vStart, vEnd))),
				normalInversion
		);
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> withAdaptedVRange(@NotNull Interval range) {
		adaptionRangeCheck(range);
		return withAdaptedVRange(range.getStart(), range.getEnd());
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> withAdaptedKnotRanges(@NotNull Interval rangeU, @NotNull Interval rangeV) {
		adaptionRangeCheck(rangeU);
		adaptionRangeCheck(rangeV);
		return withAdaptedKnotRanges(rangeU.getStart(), rangeU.getEnd(), rangeV.getStart(), rangeV.getEnd());
	}

	@Override
	@NotNull
	public BasicNurbsSurface<P, MP, D> withUPeriod(@Nullable Interval uPeriod) {
		return withPeriods(uPeriod, knotVectorV.getPeriod());
	}

	@Override
	@NotNull
	public BasicNurbsSurface<P, MP, D> withVPeriod(@Nullable Interval vPeriod) {
		return withPeriods(knotVectorU.getPeriod(), vPeriod);
	}

	@Override
	@NotNull
	public BasicNurbsSurface<P, MP, D> withPeriods(@Nullable Interval uPeriod, @Nullable Interval vPeriod) {
		KnotVector knotVectorU;
		// Periods are compared by reference, so an equal but different interval object still
		// creates a new knot vector.
		if (uPeriod != this.knotVectorU.getPeriod()) {
			knotVectorU = new KnotVector(this.knotVectorU.getDegree(), uPeriod, this.knotVectorU.knots);
		} else {
			knotVectorU = this.knotVectorU;
		}
		KnotVector knotVectorV;
		if (vPeriod != this.knotVectorV.getPeriod()) {
			knotVectorV = new KnotVector(this.knotVectorV.getDegree(), vPeriod, this.knotVectorV.knots);
		} else {
			knotVectorV = this.knotVectorV;
		}
		// When neither knot vector changes, this surface itself is returned.
		return (knotVectorU == this.knotVectorU && knotVectorV == this.knotVectorV)
				? this
				: new ConcreteNurbsSurface<>(controlMesh, knotVectorU, knotVectorV, surfaceTailoring, new ArrayList<>(singularities), normalInversion);
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> withAdaptedKnotRanges(double uStart, double uEnd, double vStart, double vEnd) {
		if (uEnd <= uStart) {
			throw new IllegalArgumentException("uEnd has to be larger than uStart!");
		}
		if (vEnd <= vStart) {
			throw new IllegalArgumentException("vEnd has to be larger than vStart!");
		}
		Interval parameterIntervalU = getParameterIntervalU();
		Interval parameterIntervalV = getParameterIntervalV();
		double uFactor = (uEnd - uStart) / parameterIntervalU.getExtent();
		double uDelta = uStart - uFactor * parameterIntervalU.getStart();
		double vFactor = (vEnd - vStart) / parameterIntervalV.getExtent();
		double vDelta = vStart - vFactor * parameterIntervalV.getStart();
		return new ConcreteNurbsSurface<>(
				controlMesh,
				knotVectorU.withRange(uStart, uEnd),
				knotVectorV.withRange(vStart, vEnd),
				surfaceTailoring == null ? null : surfaceTailoring.transformed(new Matrix3X2(uFactor, 0, uDelta, 0, vFactor, vDelta)),
				Types.map(singularities, singularity -> singularity.withChangeRanges(parameterIntervalU, new BasicInterval(uStart, uEnd), parameterIntervalV, new BasicInterval(vStart, vEnd))),
				normalInversion
		);
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> performKnotInsertionU(double u, int times) {
		if (times <= 0) {
			return this;
		}
		OrderedPair<KnotVector, List<ControlPolygon<P, MP, D, IPoint3D, IVector3D>>> pair = performKnotInsertionForMultipleCurves(knotVectorU, u, times, controlMesh.getPointAccess(), getControlPolygonsInU());
		if (pair == null) {
			return this;
		}
		BasicControlMesh<P, MP, D> newControlMesh = BasicControlMesh.fromControlPolygonsInU(controlMesh.getPointAccess(), pair.first.getRequiredNumberOfControlPoints(), pair.second);
		return new ConcreteNurbsSurface<>(newControlMesh, pair.first, knotVectorV, surfaceTailoring, singularities, normalInversion);
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> performKnotInsertionV(double v, int times) {
		if (times <= 0) {
			return this;
		}
		OrderedPair<KnotVector, List<ControlPolygon<P, MP, D, IPoint3D, IVector3D>>> pair = performKnotInsertionForMultipleCurves(knotVectorV, v, times, controlMesh.getPointAccess(), getControlPolygonsInV());
		if (pair == null) {
			return this;
		}
		BasicControlMesh<P, MP, D> newControlMesh = BasicControlMesh.fromControlPolygonsInV(controlMesh.getPointAccess(), pair.first.getRequiredNumberOfControlPoints(), pair.second);
		return new ConcreteNurbsSurface<>(newControlMesh, knotVectorU, pair.first, surfaceTailoring, singularities, normalInversion);
	}

	/**
	 * Returns a transformed version of this surface
	 *
	 * @param trafo the transformation to be performed
	 *
	 * @return a transformed version of this surface
	 * @see #transformed3D(Transformation3D)
	 */
	@Override
	@NotNull
	public ConcreteNurbsSurface<P, MP, D> transformed(@NotNull Transformation3D trafo) {
		ConcreteNurbsSurface<P, MP, D> result = new ConcreteNurbsSurface<>(controlMesh.transformed(trafo), getKnotVectorU(), getKnotVectorV(), surfaceTailoring, Types.map(singularities, singularity -> singularity.transformed(trafo)), normalInversion);
		if (normalInversion != null) {
			// reverse the inverse flag if the transformation reverses orientation
			result.setNormalInversion((trafo.getDeterminant() < 0) ^ normalInversion);
		}
		return result;
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<?, ?, ?> transformed3D(@NotNull Transformation3D trafo) {
		return trafo.isProjective() ? projected(trafo) : transformed(trafo);
	}

	@Override
	@NotNull
	public ConcreteNurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> projected(@NotNull Transformation3D trafo) {
		ConcreteNurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> result = new ConcreteNurbsSurface<>(controlMesh.projected(trafo), getKnotVectorU(), getKnotVectorV(), surfaceTailoring, Types.map(singularities, singularity -> singularity.transformed(trafo)), normalInversion);
		if (normalInversion != null) {
			// reverse the inverse flag if the transformation reverses orientation
			result.setNormalInversion((trafo.getDeterminant() < 0) ^ normalInversion);
		}
		return result;
	}

	/**
	 * Helper method for inserting <code>param</code> (with overall multiplicity <code>times</code>, including pre-existing)
	 *
	 * @param knotVector  original knot vector
	 * @param param       the parameter to be inserted
	 * @param times       the overall required multiplicity
	 * @param pointAccess point access of the polygons
	 * @param polygons    original control polygons
	 *
	 * @return a pair with the new knot vector and new control polygons;
	 * 		<code>null</code> if multiplicity is already <code>times</code> (or larger)
	 */
	@Nullable
	private static <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates>
	OrderedPair<KnotVector, List<ControlPolygon<P, MP, D, IPoint3D, IVector3D>>> performKnotInsertionForMultipleCurves(
			@NotNull KnotVector knotVector, double param, int times,
			@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
			@NotNull Indexable<ControlPolygon<P, MP, D, IPoint3D, IVector3D>> polygons
	)
	{
		if (times <= 0) {
			return null;
		}

		// Normalize the parameter
		param = knotVector.normalizeParameter(param);
		int degree = knotVector.getDegree();

		// Multiplicity is limited by the degree
		if (times > degree) {
			times = degree;
		}

		// Find the span [u_k, u_{k+1}) which holds this u
		int k = knotVector.findSpan(param);
		int orig_s;
		{
			int s = 0;
			int k_ = k;
			// Counts how often param already appears at the end of span k; only the missing times
			// - orig_s copies are inserted, and nothing happens when the knot is already present
			// often enough.
			while (k_ >= 0 && knotVector.getKnot(k_) == param) {
				++s;
				--k_;
			}
			orig_s = s;
		}
		if (times <= orig_s) {
			return null;
		}

		Indexable<CoordinateAccess> cmAccess = pointAccess.getAllCoordinates();

		// new knot vector
		int r = times - orig_s;
		double[] knotVect = knotVector.knots;
		double[] knotVectortNew = new double[knotVect.length + r];
		// The new knot array keeps knots 0..k, then r copies of param, then the rest of the old
		// knots shifted right by r.
		System.arraycopy(knotVect, 0, knotVectortNew, 0, k + 1);
		for (int i = 1; i <= r; i++) {
			knotVectortNew[k + i] = param;
		}
		if (knotVect.length - k - 1 >= 0) {
			System.arraycopy(knotVect, k + 1, knotVectortNew, k + 1 + r, knotVect.length - k - 1);
		}

		// basic structures
		List<ControlPolygon<P, MP, D, IPoint3D, IVector3D>> results = new ArrayList<>(polygons.size());
		List<OrderedPair<LinkedList<MutableCoordinates>, MutableControlPolygon>> pairs = new ArrayList<>(polygons.size());

		for (ControlPolygon<P, MP, D, IPoint3D, IVector3D> pol : polygons) {
			MutableControlPolygon kpol = pol.createMutable(knotVectortNew.length - degree - 1);
			// Copy the unaffected control points
			for (int i = 0; i <= k - degree; i++) {
				kpol.set(i, pol.get(i));
			}
			for (int i = k - orig_s; i <= pol.size() - 1; i++) {
				kpol.set(i + r, pol.get(i));
			}

			// fill cache
			LinkedList<MutableCoordinates> chw = new LinkedList<>();
			// The working cache holds the degree - orig_s + 1 points pol[k-degree .. k-orig_s]
			// that the repeated insertion blends; each pass shortens it by one.
			for (int i = 0; i <= degree - orig_s; i++) {
				chw.add(pointAccess.toMutable(pol.get(k - degree + i)));
			}

			pairs.add(OrderedPair.create(chw, kpol));
		}

		// Insert the knot number "r" times
		for (int j = 1; j <= r; j++) {
			int L = k - degree + j;
			for (int i = 0; i <= degree - j - orig_s; i++) {
				// Blend factor for this step, taken from the original knots: alpha = (param -
				// knot[L+i]) / (knot[i+k+1] - knot[L+i]), so in knots 0,0,0,1,1,1 with param 0.5,
				// k = 2, degree 2, j = 1, i = 0 the factor is 0.5.
				double alpha = (param - knotVect[L + i]) / (knotVect[i + k + 1] - knotVect[L + i]);
				for (OrderedPair<LinkedList<MutableCoordinates>, MutableControlPolygon> pair : pairs) {
					LinkedList<MutableCoordinates> chw = pair.first;
					MutableCoordinates chw1 = chw.get(i);
					// The blend writes into chw[i] in place while chw[i+1] is still unchanged, so
					// the loop must run with ascending i.
					MutableCoordinates.pointOnLine(cmAccess, chw1, alpha, chw1, chw.get(i + 1));
				}
			}
			// Update control points
			for (OrderedPair<LinkedList<MutableCoordinates>, MutableControlPolygon> pair : pairs) {
				LinkedList<MutableCoordinates> chw = pair.first;
				MutableControlPolygon kpol = pair.second;
				// After each pass one fewer blended point is valid, so the last cache entry is
				// dropped before the new points are written.
				chw.removeLast(); // drop last element (correct for left side, not contributing on right side)
				// The first cache entry becomes the new point on the left side of the inserted
				// run, at L = k - degree + j.
				kpol.set(L, pointAccess.toElement(chw.getFirst()));
				// The right-side point is written only while at least two entries remain;
				// otherwise it would overwrite the left-side point just set.
				if (chw.size() >= 2) {
					kpol.set(k + r - j - orig_s, pointAccess.toElement(chw.getLast()));
				}
			}
		}

		// Write the remaining middle points between the left and right sides of the inserted run
		int lastL = k - degree + r;
		for (OrderedPair<LinkedList<MutableCoordinates>, MutableControlPolygon> pair : pairs) {
			for (int i = lastL + 1; i < k - orig_s; i++) {
				pair.second.set(i, pointAccess.toElement(pair.first.get(i - lastL)));
			}
		}

		return OrderedPair.create(
				new KnotVector(knotVector.getDegree(), knotVector.getPeriod(), knotVectortNew),
				Types.map(results, pairs, pair -> pair.second)
		);
	}

	@Override
	@NotNull
	public NurbsSurface.ProjectionInfo findStartInfo(@NotNull IPoint3D point) {
		return findStartInfo(point, SquaredDistanceFunction.DEFAULT);
	}

	@Override
	@NotNull
	public NurbsSurface.ProjectionInfo findStartInfo(@NotNull IPoint3D point, @NotNull SquaredDistanceFunction distanceFunction) {
		List<NurbsSurface.PrecalcPoint<P, MP, D>> precalcPoints = getPrecalcPoints();

		// Precondition: the precalculated grid is never empty here, since element 0 is read
		// without a check.
		NurbsSurface.ProjectionInfo result = new NurbsSurface.ProjectionInfo(precalcPoints.get(0), distanceFunction, point);
		for (NurbsSurface.PrecalcPoint<P, MP, D> precalcPoint : precalcPoints.subList(1, precalcPoints.size())) {
			NurbsSurface.ProjectionInfo pi = new NurbsSurface.ProjectionInfo(precalcPoint, distanceFunction, point);
			if (pi.compareTo(result) < 0) {
				result = pi;
			}
		}
		return result;
	}

	/**
	 * Projects a given point on this surface.
	 * The algorithm works by first finding a set of suitable starting data and then calling the stronger {@link #project(ProjectionInfo)}
	 * <p>
	 * The target coordinate system is expected to be the same as the control mesh's.
	 *
	 * @param target the target point
	 *
	 * @return a {@link ProjectionInfo} containing information regarding the projecting result
	 *
	 * @see #project(IPoint3D, SquaredDistanceFunction)
	 * @see #project(IPoint3D, Accuracy, double)
	 */
	@Override
	@NotNull
	public NurbsSurface.ProjectionInfo project(@NotNull IPoint3D target) {
		return project(findStartInfo(target));
	}

	/**
	 * Projects a given point on this surface using a custom {@link SquaredDistanceFunction}.
	 * The algorithm works by first finding a set of suitable starting data and then calling the stronger {@link #project(ProjectionInfo)}
	 * <p>
	 * The target coordinate system is expected to be the same as the control mesh's.
	 *
	 * @param target the target point
	 * @param squaredDistanceFunction the distance function
	 *
	 * @return a {@link ProjectionInfo} containing information regarding the projecting result
	 *
	 * @see #project(IPoint3D)
	 * @see #project(IPoint3D, Accuracy, double, SquaredDistanceFunction)
	 */
	@Override
	@NotNull
	public NurbsSurface.ProjectionInfo project(@NotNull IPoint3D target, @NotNull SquaredDistanceFunction squaredDistanceFunction) {
		return project(findStartInfo(target, squaredDistanceFunction));
	}

	/**
	 * Projects a given point on this surface using a given accuracy.
	 * The algorithm works by first finding a set of suitable starting data and then calling the stronger {@link #project(ProjectionInfo, Accuracy, double)}
	 * <p>
	 * The target coordinate system is expected to be the same as the control mesh's.
	 *
	 * @param target the target point
	 * @param accuracy the required accuracy
	 * @param cosTolerance cosine tolerance
	 *
	 * @return a {@link ProjectionInfo} containing information regarding the projecting result
	 *
	 * @see #project(IPoint3D, SquaredDistanceFunction)
	 * @see #project(ProjectionInfo, Accuracy, double, SquaredDistanceFunction)
	 */
	@Override
	@NotNull
	public NurbsSurface.ProjectionInfo project(@NotNull IPoint3D target, @NotNull Accuracy accuracy, double cosTolerance) {
		return project(findStartInfo(target), accuracy, cosTolerance);
	}

	/**
	 * Projects a given point on this surface using a custom {@link SquaredDistanceFunction} and a given accuracy.
	 * The algorithm works by first finding a set of suitable starting data and then calling the stronger {@link #project(ProjectionInfo, Accuracy, double)}
	 * <p>
	 * The target coordinate system is expected to be the same as the control mesh's.
	 *
	 * @param target the target point
	 * @param accuracy the required accuracy
	 * @param cosTolerance cosine tolerance
	 * @param squaredDistanceFunction the distance function
	 *
	 * @return a {@link ProjectionInfo} containing information regarding the projecting result
	 *
	 * @see #project(IPoint3D)
	 * @see #project(ProjectionInfo, Accuracy, double)
	 */
	@Override
	@NotNull
	public NurbsSurface.ProjectionInfo project(@NotNull IPoint3D target, @NotNull Accuracy accuracy, double cosTolerance, @NotNull SquaredDistanceFunction squaredDistanceFunction) {
		return project(findStartInfo(target, squaredDistanceFunction), accuracy, cosTolerance);
	}

	/**
	 * Projects a given point on this surface using the {@link SquaredDistanceFunction} contained in <code>init</code>.
	 * This uses {@link NurbsCurve#DEFAULT_EUCLID_ACCURACY} and calls the stronger {@link #project(ProjectionInfo, Accuracy, double)}
	 * <p>
	 * The target coordinate system is expected to be the same as the control mesh's.
	 *
	 * @param init a {@link ProjectionInfo} containing a suitable starting point, including a certain {@link SquaredDistanceFunction} and the target point
	 *
	 * @return a {@link ProjectionInfo} containing information regarding the projecting result
	 *
	 * @see #project(IPoint3D)
	 * @see #project(IPoint3D, SquaredDistanceFunction)
	 * @see #project(ProjectionInfo, Accuracy, double)
	 */
	@Override
	@NotNull
	public NurbsSurface.ProjectionInfo project(@NotNull NurbsSurface.ProjectionInfo init) {
		return project(init, NurbsCurve.DEFAULT_EUCLID_ACCURACY, CURVE_MAPPING_COSINE_ACCURACY);
	}

	/**
	 * Projects a given point on this surface using the {@link SquaredDistanceFunction} contained in <code>init</code>.
	 * The algorithm works by performing Newton iterations starting from the given start initialization
	 * until an accuracy is reached
	 * or no further iterations are considered to  make sense with respect to minimizing the {@link ProjectionInfo#squaredDistanceFunction}.
	 * <p>
	 * The target coordinate system is expected to be the same as the control mesh's.
	 *
	 * @param init a {@link ProjectionInfo} containing a suitable starting point, including a certain {@link SquaredDistanceFunction} and the target point
	 * @param accuracy the required accuracy
	 * @param cosTolerance the maximal absolute cosine between both derivatives
	 *
	 * @return a {@link ProjectionInfo} containing information regarding the projecting result
	 *
	 * @see #project(IPoint3D)
	 * @see #project(IPoint3D, SquaredDistanceFunction)
	 * @see #project(ProjectionInfo)
	 */
	@Override
	@NotNull
	public NurbsSurface.ProjectionInfo project(@NotNull NurbsSurface.ProjectionInfo init, @NotNull Accuracy accuracy, double cosTolerance) {
		return project(init, accuracy, cosTolerance, init.squaredDistanceFunction);
	}

	/**
	 * Projects a given point on this surface using a custom {@link SquaredDistanceFunction}.
	 * The algorithm works by performing Newton iterations starting from the given start initialization
	 * until an accuracy is reached
	 * or no further iterations are considered to  make sense with respect to minimizing the distance function.
	 * Iteration stops as soon as a step does not decrease the distance.
	 * <p>
	 * The target coordinate system is expected to be the same as the control mesh's.
	 *
	 * @param init a {@link ProjectionInfo} containing a suitable starting point and the target point
	 * @param accuracy the required accuracy
	 * @param cosTolerance the maximal absolute cosine between both derivatives
	 * @param df an alternative {@link SquaredDistanceFunction}
	 *
	 * @return a {@link ProjectionInfo} containing information regarding the projecting result
	 *
	 * @see #project(IPoint3D)
	 * @see #project(IPoint3D, SquaredDistanceFunction)
	 * @see #project(ProjectionInfo)
	 */
	@Override
	@NotNull
	public NurbsSurface.ProjectionInfo project(@NotNull NurbsSurface.ProjectionInfo init, @NotNull Accuracy accuracy, double cosTolerance, @NotNull SquaredDistanceFunction df) {
		// A relative accuracy is scaled by the diagonal of the control mesh bounds; the loop
		// compares squared distances.
		double distSqInA = accuracy.isAbsolute()
				? MathUtil.square(accuracy.getEpsilon())
				: MathUtil.square(accuracy.getEpsilon(controlMesh.getBounds3D().getExtent().length()));

		NurbsSurface.ProjectionInfo oldInfo = init;
		NurbsSurface.ProjectionInfo newInfo;
		// stop when both derivatives are orthogonal
		Interval paramIntervalU = knotVectorU.getParameterInterval();
		double minU = paramIntervalU.getStart();
		double maxU = paramIntervalU.getEnd();
		Interval paramIntervalV = knotVectorV.getParameterInterval();
		double minV = paramIntervalV.getStart();
		double maxV = paramIntervalV.getEnd();
		// The Newton loop runs while the point is farther than the accuracy and the offset is not
		// yet orthogonal to both tangents within cosTolerance.
		while (oldInfo.distanceSquared > distSqInA
		       && (oldInfo.absCosineU > cosTolerance || oldInfo.absCosineV > cosTolerance)
		) {
			// This is the failsafe value for the case where we end up beyond the surface boundaries
			// Otherwise we do not make any progress.
			double nextU = oldInfo.nextU;
			// A step leaving the range is wrapped for periodic vectors and clamped otherwise;
			// unbounded vectors keep the step.
			if (nextU < minU) {
				if (!knotVectorU.isUnbound()) {
					if (knotVectorU.isPeriodic()) {
						nextU = knotVectorU.normalizeParameter(nextU);
					} else {
						nextU = minU;
					}
				}
			} else if (nextU > maxU) {
				if (!knotVectorU.isUnbound()) {
					if (knotVectorU.isPeriodic()) {
						nextU = knotVectorU.normalizeParameter(nextU);
					} else {
						nextU = maxU;
					}
				}
			}
			// check range for V parameter
			double nextV = oldInfo.nextV;
			if (nextV < minV) {
				if (!knotVectorV.isUnbound()) {
					if (knotVectorV.isPeriodic()) {
						nextV = knotVectorV.normalizeParameter(nextV);
					} else {
						nextV = minV;
					}
				}
			} else if (nextV > maxV) {
				if (!knotVectorV.isUnbound()) {
					if (knotVectorV.isPeriodic()) {
						nextV = knotVectorV.normalizeParameter(nextV);
					} else {
						nextV = maxV;
					}
				}
			}

			// When clamping leaves the parameters unchanged, the iteration cannot move any
			// further, so the last result is returned.
			if (nextU == oldInfo.getU() && nextV == oldInfo.getV()) {
				// failsafe tripped!
				return oldInfo;
			}
			newInfo = new NurbsSurface.ProjectionInfo(this, df, oldInfo.target, nextU, nextV);
			// Each accepted step must lower the distance; the first step that does not ends the
			// iteration and returns the previous result.
			if (newInfo.distanceSquared < oldInfo.distanceSquared) {
				// Sufficient estimate of the real change in (u,v) is the current squared delta u * |d f/d u|^2 + (delta v)^2 * |d f/d v|^2
				if (MathUtil.square(newInfo.getU() - newInfo.nextU) * newInfo.derivativeU1LenSquared <= distSqInA
						&& MathUtil.square(newInfo.getV() - newInfo.nextV) * newInfo.derivativeV1LenSquared <= distSqInA) {
					return newInfo;
				} else {
					oldInfo = newInfo;
				}
			} else {
				// don't think more iterations will help (much)
				return oldInfo;
			}
		}
		return oldInfo;
	}

	/**
	 * Maps a general {@link ParametricCurve} onto this surface, provided the curve is mainly contained on the surface,
	 * resulting in a {@link NurbsCurve} in parameter space reproducing that curve.
	 * <p>
	 * This implementation works in a fairly crude manner by
	 * <ul>
	 *     <li>crude sanity test (if a test point of the curve is farther than the accuracy away from the surface then throw a {@link MappingException})</li>
	 *     <li>returning a line if the projected test points form a line in parameter space</li>
	 *     <li>otherwise projecting the curve's fit points on this surface and returning the resulting polyline</li>
	 * </ul>
	 *
	 * @param source   the curve to be mapped
	 * @param epsilon  accuracy in world space (under the same isometry as the control mesh)
	 *
	 * @param <CP>  <code>source</code>'s base point type
	 * @param <CMP> <code>source</code>'s mutable point type
	 * @param <CD>  <code>source</code>'s derivative type
	 * @param <CPE> <code>source</code> projected base point type
	 * @param <CDE> <code>source</code> projected derivative type
	 *
	 * @return a {@link NurbsCurve} approximation of the mapped curve,
	 *         or <code>null</code> if a fit point is too far from the surface
	 */
	@Override
	@Nullable
	public <CP extends Coordinates, CMP extends MutableCoordinates, CD extends Coordinates, CPE extends Coordinates, CDE extends Coordinates> NurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> mapCurve(@NotNull ParametricCurve<CP, CMP, CD, CPE, CDE> source, @NotNull Accuracy epsilon) {
		return mapCurve(source, 0, epsilon);
	}

	@Override
	@Nullable
	public <CP extends Coordinates, CMP extends MutableCoordinates, CD extends Coordinates, CPE extends Coordinates, CDE extends Coordinates> NurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> mapCurve(@NotNull ParametricCurve<CP, CMP, CD, CPE, CDE> source, double width, @NotNull Accuracy epsilon) {
		// Tolerance: the required accuracy
		double maxDistance = epsilon.isAbsolute()
				? epsilon.getEpsilon()
				: epsilon.getEpsilon(source.getFastBounds3D().getRadius());
		double squaredDistanceEpsilon = MathUtil.square(maxDistance);
        // A non-zero width measures the distance to an offset at |width| from the point, not to
        // the point itself; the sign selects the side.
        SquaredDistanceFunction distanceFunction = width == 0 ? SquaredDistanceFunction.DEFAULT : width > 0
				? (p, q) -> MathUtil.square(Math.abs(p.minus(q).length() - width))
				: (p, q) -> MathUtil.square(Math.abs(p.minus(q).length() + width));
		// Projection runs at one eighth of the allowed distance, so projection error alone cannot
		// exceed the mapping tolerance.
		Accuracy projectionAccuracy = Accuracy.absolute(0.125 * maxDistance);

		int segmentComplexity = Math.max(source.getSegmentComplexity(), Math.max(getDegreeU(), getDegreeV()));
		DoubleIndexable params = ParametricCurve.createTestParams(source.getSegmentBoundaries(), 2 * segmentComplexity);
		List<Point2D> fitPoints = new LinkedList<>();
		params.forEachDouble(t -> {
			NurbsSurface.ProjectionInfo projectionInfo = project(findStartInfo(source.calcPoint3D(t)), projectionAccuracy, CURVE_MAPPING_COSINE_ACCURACY, distanceFunction);
			// A test point too far from the surface ends the mapping with an exception, while the
			// fit point loop below returns null instead.
			if (projectionInfo.distanceSquared > squaredDistanceEpsilon) {
				throw new MappingException("Curve too far from surface: %s > %s!", projectionInfo.distanceSquared, squaredDistanceEpsilon);
			}

			fitPoints.add(new Point2D(projectionInfo.getU(), projectionInfo.getV()));
		});
		sanitize(fitPoints);
		// if the points form a line in parameter space a line mapping is enough
		if (isLineInParameterSpace(fitPoints)) {
			return NurbsCurve.createLine2D(fitPoints.get(0), fitPoints.get(fitPoints.size() - 1));
		}

		Indexable<IPoint3D> curveFitPoints = source.calcFitPoints3D(new FitAccuracy(Accuracy.absolute(maxDistance), Accuracy.relative(CURVE_MAPPING_COSINE_ACCURACY)));

		fitPoints.clear();
		NurbsSurface.ProjectionInfo last = null;
		for (IPoint3D curveFitPoint : curveFitPoints) {
			NurbsSurface.ProjectionInfo start;
			// Starting from the previous result is only done away from singularities, where
			// neighbouring parameters can jump; otherwise a new search starts from the grid.
			if (last != null && getSingularityType(last.precalcPoint.u, last.precalcPoint.v, SINGULARITY_ACCURACY) == null) {
				// ^- near singularities a fresh start is searched
				start = last.forTarget(curveFitPoint);
			} else {
				start = findStartInfo(curveFitPoint);
			}
			last = project(start, projectionAccuracy, CURVE_MAPPING_COSINE_ACCURACY, distanceFunction);
			if (last.distanceSquared > squaredDistanceEpsilon) {
				Debug.error("Curve too far from surface: %0 > %1!", last.distanceSquared, squaredDistanceEpsilon);
				return null;
			}
			fitPoints.add(new Point2D(last.getU(), last.getV()));
		}
		sanitize(fitPoints);
		return NurbsCurve.createPolyline2D(fitPoints);
    }

	/**
	 * Tests whether the passed points show a progress (length) through the parameter space close to a line.
	 * <p>
	 * This test is carried out by comparing the directions from the first non-singular point to the other points
	 * to the direction of the vector connecting the first with the last non-singular point.
	 * Points at singularities of the mesh are moved onto that line if the singularity allows it,
	 * and are then not tested further.
	 *
	 * @param fitPoints a list of fit point on this surface
	 *
	 * @return <code>true</code> if we can assume that the points make up a line within the parameter space
	 */
	private boolean isLineInParameterSpace(@NotNull List<Point2D> fitPoints) {
		int size = fitPoints.size();

		// start point: first non-singular point
		int startIndex = -1;
		// Singular points have no defined parameters, so the line is taken through the first and
		// last non-singular point.
		for (int ai = 0; ai < size; ++ai) {
			Point2D pp = fitPoints.get(ai);
			if (getSingularityType(pp, LINE_SINGULARITY_ACCURACY) == null) {
				startIndex = ai;
				break;
			}
		}
		if (startIndex == -1) {
			Debug.error("All points (%0) singular!", size);
			return false;
		}

		// end point: last non-singular point != start point
		int endIndex = startIndex;
		for (int ai = size - 1; ai > endIndex; --ai) {
			Point2D pp = fitPoints.get(ai);
			if (getSingularityType(pp, LINE_SINGULARITY_ACCURACY) == null) {
				endIndex = ai;
				break;
			}
		}
		if (endIndex == startIndex) {
			Debug.error("All but one point of %0 singular!", size);
			return false;
		}

		IPoint2D start = fitPoints.get(startIndex);
		IVector2D dir = fitPoints.get(endIndex).minus(start).getNormalized();
		if (dir.isZero()) {
			return false;
		}

		for (int ai = 0; ai < size; ++ai) {
			if (ai != startIndex && ai != endIndex) {
				Point2D pp = fitPoints.get(ai);
				Singularity singularity = getSingularity(pp, LINE_SINGULARITY_ACCURACY);
				if (singularity != null) {
					switch (singularity.getType()) {
						// A singular point is moved onto the line when its singular interval
						// allows that. The point in the list is changed, and it is then no longer
						// tested.
						case UIntersection: // moving in v-direction, u reaches singularity
						case UPole: {
							double V;
							if (dir.getX() != 0.0) {
								V = start.getY() + (pp.getX() - start.getX()) / dir.getX() * dir.getY();
							} else {
								V = start.getY();
							}
							if (singularity.getIntervalV().contains(V)) {
								//noinspection SuspiciousNameCombination
								pp.y = V;
								continue;
							}
							break;
						}
						case VIntersection: // moving in u-direction, v reaches singularity
						case VPole: {
							double U;
							if (dir.getY() != 0.0) {
								U = start.getX() + (pp.getY() - start.getY()) / dir.getY() * dir.getX();
							} else {
								U = start.getX();
							}
							if (singularity.getIntervalU().contains(U)) {
								//noinspection SuspiciousNameCombination
								pp.x = U;
								continue;
							}
							break;
						}
					}
				}
				// check if point is (not too far away) from line(startIndex, endIndex)
				if (Math.abs(pp.minus(start).getNormalized().cross(dir)) > 1e-6) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Sanitize given param list.
	 * For periodic parameters wrap-arounds between consecutive points are removed, so the parameters change continuously.
	 * @param points points
	 */
	private void sanitize(@NotNull List<Point2D> points) {
		if (points.isEmpty()) {
			return;
		}
		if (knotVectorU.isPeriodic()) {
			sanitize(points, knotVectorU, Coordinate.X);
		}
		if (knotVectorV.isPeriodic()) {
			sanitize(points, knotVectorV, Coordinate.Y);
		}
	}

	private void sanitize(@NotNull List<Point2D> points, @NotNull KnotVector knotVector, @NotNull Coordinate coordinate) {
		double range = knotVector.getParameterRange();
		double halfRange = 0.5 * range;

		double current = points.get(0).get(coordinate);
		double correction = 0;
		for (Point2D point : points) {
			double rawCurrent = point.get(coordinate);
			// Singular points keep their values and do not update the running value used for the
			// next comparison.
			if (getSingularityType(point.getX(), point.getY(), SINGULARITY_ACCURACY) != null) {
				// singular points are left unchanged
			} else {
				// A jump of more than half the period counts as a wrap-around and is undone by
				// whole periods. For range 1: 0.95 then 0.05 becomes 0.95 and 1.05.
				double offset = correction + rawCurrent - current; // jump relative to the previous corrected value
				if (Math.abs(offset) > halfRange) {
					if (offset < 0) { // wrap at negative border
						while (offset <= -halfRange) {
							// add range to correction (positive correction necessary to counteract the negative offset)
							correction += range;
							// now adjust the offset
							offset += range;
						}
					} else { // positive offset: wrap on positive side
						while (offset >= halfRange) {
							// subtract range to correction (negative correction necessary to counteract the positive offset)
							correction -= range;
							// now adjust the offset
							offset -= range;
						}
					}
				}
				current = rawCurrent + correction;
				if (correction != 0) {
					point.set(coordinate, current);
				}
			}
		}
	}

	/**
	 * Calculates the {@link IsoMesh} of this surface by performing case-by-case treatment of
	 * plano-parametric and more difficult surfaces.
	 *
	 * @param numLinesU the desired number of u-isoparameter lines
	 * @param numLinesV the desired number of v-isoparameter lines
	 * @param accuracy accuracy demands
	 *
	 * @return the calculated {@link IsoMesh}
	 */
	@Override
	@NotNull
	public NurbsSurface.IsoMesh calcIsoLineMesh(int numLinesU, int numLinesV, @NotNull FitAccuracy accuracy) {
		// Without tailoring the default mesh of the interface is used.
		if (surfaceTailoring == null) {
			return BasicNurbsSurface.super.calcIsoLineMesh(numLinesU, numLinesV, accuracy);
		}
		NurbsSurface.IsoMesh result;
		if (ISO_HASH_PLANAR || !isSimplePlanar()) {
			// just perform a somewhat improved surface mesh based algorithm

			KnotVector knotVectorU = getKnotVectorU();
			KnotVector knotVectorV = getKnotVectorV();

			// sanity range to calculate isolines
			Interval restrictU;
			Interval restrictV;
			Bounds2D tailoringExtent = surfaceTailoring.getExtent();
			if (surfaceTailoring.clipsToOutside()) {
				// A tailoring that spans the full v range of a periodic u surface is treated as a
				// gap, and isolines run from the maximal corner across the seam to the minimal
				// corner one period later.
				if (knotVectorU.isPeriodic() && tailoringExtent.getExtent().getY() == knotVectorV.getParameterRange()) {
					// iterating on v, so take u range from bounds
					restrictU = new BasicInterval(tailoringExtent.getMaximalCorner().getX(), tailoringExtent.getMinimalCorner().getX() + knotVectorU.getParameterRange());
				} else {
					restrictU = knotVectorU.getParameterInterval();
				}
				if (knotVectorV.isPeriodic() && tailoringExtent.getExtent().getX() == knotVectorU.getParameterRange()) {
					restrictV = new BasicInterval(tailoringExtent.getMaximalCorner().getY(), tailoringExtent.getMinimalCorner().getY() + knotVectorV.getParameterRange());
				} else {
					restrictV = knotVectorV.getParameterInterval();
				}
			} else {
				// use the tailoring extent, mapped into the period if periodic
				Interval period = knotVectorU.getPeriod();
				restrictU = period != null ? tailoringExtent.getXInterval().periodicMap1(period) : tailoringExtent.getXInterval();

				period = knotVectorV.getPeriod();
				restrictV = period != null ? tailoringExtent.getYInterval().periodicMap1(period) : tailoringExtent.getYInterval();
			}

			// calculate the tesselated boundary
			List<List<IPoint3D>> boundaryFitPoints3D = surfaceTailoring.calcBoundaryFitPoints3D(this, accuracy);
			BoundingBox3D boundaryBounds = new BoundingBox3D();
			for (List<IPoint3D> bfp : boundaryFitPoints3D) {
				boundaryBounds.addAll(bfp);
			}
			double minDiameter = accuracy.getEpsilon(boundaryBounds.getDiameter());

			Interval period = knotVectorU.getPeriod(); // periodic?
			Interval period2 = knotVectorV.getPeriod(); // periodic?
			// A restriction that spans a full period would repeat its first line at the end, so
			// the spacing divides by numLines and not numLines - 1.
			boolean uPeriodic = period != null && restrictU.getExtent() == period.getExtent();
			boolean vPeriodic = period2 != null && restrictV.getExtent() == period2.getExtent();

			double deltaU = restrictU.getExtent() / (numLinesU - (uPeriodic ? 0 : 1));
			double deltaV = restrictV.getExtent() / (numLinesV - (vPeriodic ? 0 : 1));

			double startU = restrictU.getStart();
			double startV = restrictV.getStart();
			DoubleIndexable.Base uList = new DoubleIndexable.Base() {
				@Override
				public int size() {
					return numLinesU;
				}

				@Override
				public double get(int index) {
					return startU + index * deltaU;
				}
			};
			DoubleIndexable.Base vList = new DoubleIndexable.Base() {
				@Override
				public int size() {
					return numLinesV;
				}

				@Override
				public double get(int index) {
					return startV + index * deltaV;
				}
			};
			result = new NurbsSurface.IsoMesh(boundaryFitPoints3D);
			for (int i = 0; i < numLinesU; ++i) {
				double u = knotVectorU.normalizeParameter(restrictU.getStart() + i * deltaU);
				NurbsCurve<?, ?, ?, ?, ?> iso = calcIsoCurveAtU(u);
				if (iso != null) {
					ControlPolygon<?, ?, ?, ?, ?> controlPolygon = iso.getControlPolygon();
					// Degenerate isocurves, e.g. at a pole, are skipped when their control polygon
					// is no larger than the boundary accuracy.
					if (controlPolygon.getBounds3D().getDiameter() > minDiameter) {
						for (Line2D iv2 : surfaceTailoring.clipToSurface(new Line2D.Double(
								u, restrictV.getStart(),
								u, restrictV.getEnd()))) {
							result.addLineAtU(
									u,
										iso.viewFitPoints3D(
												iv2.getY1(), iv2.getY2(),
												knotVectorV.restrictValuesToInterval(vList, iv2.getY1(), iv2.getY2()),
												accuracy)
							);
						}
					}
				}
			}
			for (int i = 0; i < numLinesV; ++i) {
				double v = knotVectorV.normalizeParameter(restrictV.getStart() + i * deltaV);
				NurbsCurve<?, ?, ?, ?, ?> iso = calcIsoCurveAtV(v);
				if (iso != null) {
					ControlPolygon<?, ?, ?, ?, ?> controlPolygon = iso.getControlPolygon();
					if (controlPolygon.getBounds3D().getDiameter() > minDiameter) {
						for (Line2D iu2 : surfaceTailoring.clipToSurface(new Line2D.Double(
								restrictU.getStart(), v,
								restrictU.getEnd(), v))) {
							result.addLineAtV(
									v,
									iso.viewFitPoints3D(
											iu2.getX1(), iu2.getX2(),
											knotVectorU.restrictValuesToInterval(uList, iu2.getX1(), iu2.getX2()),
											accuracy));
						}
					}
				}
			}
		} else {
			// simple planar surface: the boundary is enough
			result = new NurbsSurface.IsoMesh(surfaceTailoring.calcBoundaryFitPoints3D(this, accuracy));
		}
		return result;
	}

	@Override
	@NotNull
	public List<IPoint3D> calcParametricCurveFitPoints(@NotNull BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D> curve, @NotNull Accuracy epsilon) {
		// For a non-rational degree 1 parameter curve on a surface of degree 1 only the span ends
		// are evaluated.
		boolean isLine = curve.getDegree() == 1 && !curve.getPointAccess().isRational();
        double d2 = MathUtil.square(epsilon.getEpsilon(getControlMesh().getBounds3D().getExtent().length()));

        int maxDegree = Math.max(getDegreeU(), getDegreeV());
		int segmentComplexity = 2 * maxDegree;
		LinkedList<IPoint3D> ret = new LinkedList<>();
		DoubleIndexable ip = curve.getKnotVector().getValidKnotSpans();
		for (int i = 0; i < ip.size() - 1; ++i) {
            double start = ip.get(i);
            double end = ip.get(i + 1);
            double delta = (end - start) / segmentComplexity;
            KnotVector.SingleLinkedPoint<IPoint3D> srp;
            if (ret.isEmpty()) {
                IPoint2D pp = curve.calcPoint2D(start);
                IPoint3D startPoint = calcPoint3D(pp.getX(), pp.getY());
                srp = new KnotVector.SingleLinkedPoint<>(start, startPoint);
            } else {
                // Later spans start at the last point already added, so points shared between
                // spans are not duplicated.
                srp = new KnotVector.SingleLinkedPoint<>(start, ret.getLast());
            }
            if (maxDegree == 1 && isLine) {
                if (ret.isEmpty()) {
                    ret.add(srp.point);
                }
                IPoint2D pp = curve.calcPoint2D(end);
                ret.add(calcPoint3D(pp.getX(), pp.getY()));
            } else {
                KnotVector.SingleLinkedPoint<IPoint3D> current = srp;
                for (int j = 1; j <= segmentComplexity; ++j) {
                    double u = start + j * delta; // to silence rounding errors a bit
                    IPoint2D pp = curve.calcPoint2D(u);
                    KnotVector.SingleLinkedPoint<IPoint3D> next = new KnotVector.SingleLinkedPoint<>(u, calcPoint3D(pp.getX(), pp.getY()));
                    current.next = next;
                    insertFitPoints(curve, current, d2);
                    current = next;
                }
                if (ret.isEmpty()) {
					srp.consumeAllPoints(ret::add);
                } else {
					// skip the start point, it is already contained
					KnotVector.SingleLinkedPoint<IPoint3D> next = srp.next;
					assert next != null;
					next.consumeAllPoints(ret::add);
                }
            }
		}
		return ret;
	}

    private void insertFitPoints(@NotNull BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D> curve, @NotNull KnotVector.SingleLinkedPoint<IPoint3D> sp3a, double squaredDeflection) {
        sp3a:
        for (; ; ) {
            KnotVector.SingleLinkedPoint<IPoint3D> sp3b = sp3a.next;
            if (sp3b == null) {
                break sp3a;
            }
            // Calculate the lengths squared in the domain
            if (sp3b.point.minus(sp3a.point).lengthSquared() <= squaredDeflection) {
                return;
            }
            double u = 0.5 * (sp3a.uValue + sp3b.uValue);
            IPoint2D pp = curve.calcPoint2D(u);
            IPoint3D midPoint = calcPoint3D(pp.getX(), pp.getY());
            // Add the middle control point
            KnotVector.SingleLinkedPoint<IPoint3D> sp3m = new KnotVector.SingleLinkedPoint<>(u, midPoint);
            sp3a.next = sp3m;
            sp3m.next = sp3b;
            // Twice the distance of the midpoint from the chord middle; its square ≤ 4·d² means
            // the midpoint lies within the deflection of the chord, so it is not split further.
            double curvature2 = midPoint.minus(sp3a.point).plus(midPoint.minus(sp3b.point)).lengthSquared();
            if (curvature2 <= 4.0 * squaredDeflection) {
                return;
            }
            // Recursively approximate the first half
            insertFitPoints(curve, sp3a, squaredDeflection);
            // Recursively approximate the second half
            insertFitPoints(curve, sp3m, squaredDeflection);
            return;
        }
    }


	@Override
	@Nullable
	public Shape mapMixedLoops(@NotNull Countable<? extends Countable<? extends MapCurveProvider>> mixedLoops, double scaling, boolean flipOutside, @NotNull Accuracy accuracy, boolean incrementalFit) {
		try {
			// An inverted surface flips the meaning of outside for the loops.
			return new LoopMapping<>(this, mixedLoops, scaling, flipOutside ^ hasInverseOrientation(), accuracy, incrementalFit).performMapping();
		} catch (MappingException e) {
			Debug.error(e);
			// The exception is logged here and then passed on to the caller.
			throw e;
		}
	}

}
