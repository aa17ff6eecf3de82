/*
 * Lets curve and surface code handle points without knowing whether they are 2D or 3D, plain or
 * homogeneous, through one interface and four constant instances: NON_RATIONAL_2D,
 * NON_RATIONAL_3D, RATIONAL_2D and RATIONAL_3D. A caller picks an instance and sends every point
 * operation through it: creating, copying, interpolating, measuring, transforming and growing
 * bounds. P values are returned as new objects, while MP values are mutable scratch points that
 * nullify and transform change in place. Rational instances store homogeneous coordinates and
 * divide by w before Euclidean work, which they hand to the matching non-rational instance. The 3D
 * instances return their 2D counterpart from to2D, and the 2D ones return null.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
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
import de.torrino.trafo.ImmutableHomCoords2D;
import de.torrino.trafo.ImmutableHomCoords3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.List;

/**
 * Access class providing generic point and vector access for non-rational 2D and 3D as well as
 * rational 2D and 3D.
 *
 * @param <P> type of point
 * @param <MP> type of mutable point
 * @param <D> type of derivative
 * @param <PE> type of point in Euklidian space
 * @param <DE> type of derivative in Euklidian space
 */
public interface PointAccess<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates> {
	/**
	 * Aliases of the library's coordinate lists. Every instance returns a plain list from
	 * getNonRationalCoordinates, and getAllCoordinates returns a homogeneous list only for the
	 * rational instances.
	 */
	Indexable<Coordinate> NORMAL_COORDS_X_Y = Coordinate.COORDS_2D;
	Indexable<Coordinate> NORMAL_COORDS_X_Y_Z = Coordinate.COORDS_3D;
	Indexable<Coordinate> RATIONAL_COORDS_X_Y = Coordinate.HOM_COORDS_2D;
	Indexable<Coordinate> RATIONAL_COORDS_X_Y_Z = Coordinate.HOM_COORDS_3D;

	/**
	 * Returns {@code true} for rational representation
	 * @return {@code true} for rational representation
	 */
	boolean isRational();

	/**
	 * Returns the list of non-rational coordinates to use
	 *
	 * @return the list of non-rational coordinates to use
	 */
	@NotNull
	Indexable<Coordinate> getNonRationalCoordinates(); // COORDS_2D or COORDS_3D

	/**
	 * Returns the list of all coordinates to use
	 *
	 * @return the list of all coordinates to use
	 */
	@NotNull
	Indexable<Coordinate> getAllCoordinates(); // COORDS_2D, COORDS_3D, HOM_COORDS_2D or HOM_COORDS_3D

	/**
	 * Returns the dimensionality of the geometry space. This is 2 for 2D and 3 for 3D (independent
	 * of rational or non-rational representation).
	 *
	 * @return the dimensionality of the geometry space
	 * @see #getNonRationalCoordinates()
	 */
	default int getDimensionality() {
		// Derives 2 or 3 from the size of the coordinate list; each of the four instances
		// overrides this with the constant itself.
		return getNonRationalCoordinates().size();
	}

	/**
	 * Returns a 'zero' value of the data type. Caution: This is <b>not</b> necessibly a singleton instance!
	 *
	 * @return a 'zero' value of the data type (not necessibly a singleton instance)
	 */
	@NotNull
	P getDefault();

	/**
	 * All four instances delegate to the point's own getCopy.
	 */
	P copyPoint(@NotNull P p);

	/**
	 * Fills the list with getDefault() results. In all four instances getDefault returns a shared
	 * constant field, so every slot refers to the same object. A count of 0 gives an empty list,
	 * and a negative count is rejected before any allocation.
	 */
	@NotNull
	default List<P> makePointList(int count) {
		if (count < 0) throw new IllegalArgumentException("Size cannot be negative!");
		List<P> l = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			l.add(getDefault());
		}
		return l;
	}

	/**
	 * Unlike makePointList, each slot gets its own makeMutablePoint() object, so entries can be
	 * written independently, for example by nullifyMutablePoints.
	 */
	@NotNull
	default List<MP> makeMutablePointList(int count) {
		if (count < 0) throw new IllegalArgumentException("Size cannot be negative!");
		List<MP> l = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			l.add(makeMutablePoint());
		}
		return l;
	}

	/**
	 * Resets each point of the iterable in place through nullify; the objects stay the same and
	 * only their coordinates change.
	 */
	default void nullifyMutablePoints(@NotNull Iterable<MP> l) {
		for (MP mutablePoint : l) {
			nullify(mutablePoint);
		}
	}

	@NotNull
	MP makeMutablePoint();

	/**
	 * Converts immutable input to a mutable point
	 *
	 * @param p element
	 * @return new mutable point
	 */
	@NotNull
	MP toMutable(@NotNull P p);

	/**
	 * The four instances build the result with getCopy on the mutable point.
	 */
	@NotNull
	P toElement(@NotNull MP mutablePoint);

	/**
	 * Non-rational instances read the mutable point's coordinates as a vector. Rational instances
	 * keep the homogeneous type, because D equals P there.
	 */
	@NotNull
	D toDerivative(@NotNull MP mutablePoint);

	@NotNull
	D zeroDerivative();

	/**
	 * The Java array comes back with every slot null, so callers must fill each slot, for example
	 * with makeMutablePoint. A negative count throws NegativeArraySizeException.
	 */
	@NotNull
	MP[] makePointArray(int count);

	@NotNull
	MP[][] makePointArray2D(int count1, int count2);

	void nullify(@NotNull MP p);

	/**
	 * Squared distance, so no square root is taken. Rational instances first convert both points
	 * to Euclidean form and return NaN when either result fails isSane.
	 */
	double distSquared(@NotNull P p, @NotNull P q);

	/**
	 * Works on projected Euclidean types; rational instances pass this to the matching
	 * non-rational instance.
	 */
	double distSquaredEuclid(@NotNull PE p, @NotNull PE q);

	/**
	 * Returns {@code p - q}
	 * @param p point p
	 * @param q point q
	 * @return {@code p - q}
	 */
	@NotNull
	DE deltaEuclid(@NotNull PE p, @NotNull PE q);

	double dotEuclid(@NotNull DE a, @NotNull DE b);

	@NotNull
	DE normalizedEuclid(@NotNull DE d);

	/**
	 * Maps a stored point to its Euclidean type. Non-rational instances return the argument
	 * itself, and rational instances call toPoint2D or toPoint3D on it.
	 */
	@NotNull
	PE projectPoint(@NotNull P p);
	/**
	 * Rational instances drop w here, keeping x, y and z as stored, instead of dividing by w.
	 */
	@NotNull
	DE projectDerivative(@NotNull D d);

	/**
	 * Method that gets the point in between of {@code start} and {@code end}
	 * @param start start point
	 * @param end end point
	 * @return midpoint ({@code 0,5*start + 0,5*end})
	 */
	@NotNull
	default P mid(@NotNull P start, @NotNull P end) {
		// The parameter 0.5 weights start and end equally. All four instances override this: the
		// non-rational ones use GeometryTool.getCenter, and the rational ones average every
		// homogeneous coordinate, w included.
		return getParametricLinePoint(0.5, start, end);
	}

	/**
	 * For 2D-typed instances the input is transformed by the 3D matrix and the result is reduced
	 * with as2D.
	 */
	@NotNull P getTransformedPoint(@NotNull Transformation3D transformation, @NotNull P p);
	@NotNull D getTransformedDerivative(@NotNull Transformation3D transformation, @NotNull D d);

	/**
	 * Unlike getTransformedPoint, these return the 3D result even for 2D instances, without
	 * reducing it with as2D.
	 */
	IPoint3D getTransformedEuclidPoint(@NotNull Transformation3D transformation, @NotNull PE p);
	IVector3D getTransformedEuclidVector(@NotNull Transformation3D transformation, @NotNull DE d);

	/**
	 * Produces homogeneous 3D output. Non-rational instances go through multH, and rational ones
	 * through mult, since their input already carries w.
	 */
	@NotNull IHomCoords3D getProjectedPoint3D(@NotNull Transformation3D transformation, @NotNull P p);
	@NotNull IHomCoords3D getProjectedDerivative3D(@NotNull Transformation3D transformation, @NotNull D d);

	/**
	 * The 3D instances transform the as2D view and reattach the input's z through as3D, so a z of
	 * 5 stays 5 whatever the matrix does.
	 */
	@NotNull P getTransformedPoint(@NotNull Transformation2D transformation, @NotNull P p);
	@NotNull D getTransformedDerivative(@NotNull Transformation2D transformation, @NotNull D d);

	/**
	 * Transforms an existing point by a transformation
	 * @param ct coordinate transformation
	 * @param p point to transform
	 * @return transformed point {@code p}
	 */
	@NotNull
	MP transform(@NotNull Transformation3D ct, @NotNull MP p);

	/**
	 * Transforms an existing point by a transformation
	 * @param ct coordinate transformation
	 * @param p point to transform
	 * @return transformed point {@code p}
	 */
	@NotNull
	MP transform(@NotNull Transformation2D ct, @NotNull MP p);

	/**
	 * Returns the 2D counterpart: NON_RATIONAL_2D from NON_RATIONAL_3D and RATIONAL_2D from
	 * RATIONAL_3D. Both 2D instances return null, so callers must handle null.
	 */
	@Nullable
	PointAccess<?, ?, ?, IPoint2D, IVector2D> to2D();

	/**
	 * Builds a point from an {@link Coordinates}.
	 * @param c coordinate object
	 * @return new point object
	 */
	@NotNull
	P from(@NotNull Coordinates c);

	/**
	 * Method that defines a linear interpolation between {@code start} and {@code end}
	 * @param diff interpolation parameter
	 * @param start start point
	 * @param end end point
	 * @return interpolated point ({@code diff*start + (1-diff)*end})
	 */
	@NotNull
	P getParametricLinePoint(double diff, @NotNull P start, @NotNull P end);

	/**
	 * The 2D instances lift the point with as3D. Rational instances return INVALID for points
	 * whose isVector is true instead of dividing by w.
	 */
	@NotNull
	IPoint3D toPoint3D(@NotNull P p);

	@NotNull
	IPoint2D toPoint2D(@NotNull P p);

	/**
	 * Non-rational instances wrap the point in ImmutableHomCoords3D. RATIONAL_3D returns a
	 * getCopy, and RATIONAL_2D copies the point and then lifts it with as3D.
	 */
	@NotNull
	IHomCoords3D toHom3D(@NotNull P p);

	/**
	 * Grows the bounds by the Euclidean position. Rational instances divide by w and skip isVector
	 * points entirely, leaving the bounds unchanged for them.
	 */
	void addToBounds(@NotNull VariableBounds2D bounds, @NotNull P p);

	void addToBounds(@NotNull VariableBounds3D bounds, @NotNull P p);

	/**
	 * Instance which works on non-rational 2D points.
	 */
	PointAccess<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> NON_RATIONAL_2D = new PointAccess<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D>() {
		// false marks Euclidean storage: P doubles as PE and D as DE, so the Euclid methods reuse
		// the plain ones and projection returns the argument.
		@Override
		public boolean isRational() {
			return false;
		}

		@Override
		@NotNull
		public Indexable<Coordinate> getNonRationalCoordinates() {
			return NORMAL_COORDS_X_Y;
		}

		@Override
		@NotNull
		public Indexable<Coordinate> getAllCoordinates() {
			return NORMAL_COORDS_X_Y;
		}

		// Constant override of the default, matching the size of NORMAL_COORDS_X_Y.
		@Override
		public int getDimensionality() {
			return 2;
		}

		@Override
		@NotNull
		public IPoint2D getDefault() {
			// Shared constant, so makePointList puts this same object into every slot.
			return IPoint2D.ZERO;
		}

		@Override
		public IPoint2D copyPoint(@NotNull IPoint2D p) {
			return p.getCopy();
		}

		@Override
		@NotNull
		public Point2D makeMutablePoint() {
			return new Point2D();
		}

		@Override
		@NotNull
		public Point2D toMutable(@NotNull IPoint2D p) {
			return new Point2D(p);
		}

		@NotNull
		@Override
		public IPoint2D toElement(@NotNull Point2D mutablePoint) {
			return mutablePoint.getCopy();
		}

		@NotNull
		@Override
		public IVector2D toDerivative(@NotNull Point2D mutablePoint) {
			// Builds an ImmutableVector2D from the scratch Point2D, so a position-typed working
			// point can be handed out as a derivative.
			return new ImmutableVector2D(mutablePoint);
		}

		@NotNull
		@Override
		public IVector2D zeroDerivative() {
			return IVector2D.ZERO;
		}

		@NotNull
		@Override
		public Point2D[] makePointArray(int count) {
			// Every slot starts as null.
			return new Point2D[count];
		}

		@NotNull
		@Override
		public Point2D[][] makePointArray2D(int count1, int count2) {
			return new Point2D[count1][count2];
		}

		// Zeroes the coordinates in place; the Point2D object itself is kept.
		@Override
		public void nullify(@NotNull Point2D p) {
			p.y = 0.0;
			p.x = 0.0;
		}

		// The sign of q minus p does not matter after squaring: p=(1,2) and q=(4,6) give 9+16=25.
		@Override
		public double distSquared(@NotNull IPoint2D p, @NotNull IPoint2D q) {
			final double dx = q.getX() - p.getX();
			final double dy = q.getY() - p.getY();
			return IVector2D.lengthSquared(dx, dy);
		}

		@Override
		public double distSquaredEuclid(@NotNull IPoint2D p, @NotNull IPoint2D q) {
			// PE equals P here, so the Euclidean distance is the plain one.
			return distSquared(p, q);
		}

		@NotNull
		@Override
		public IVector2D deltaEuclid(@NotNull IPoint2D p, @NotNull IPoint2D q) {
			// Order matters: the result is p minus q, so p=(3,1) and q=(1,1) give (2,0).
			return p.minus(q);
		}

		@Override
		public double dotEuclid(@NotNull IVector2D a, @NotNull IVector2D b) {
			return a.mult(b);
		}

		@NotNull
		@Override
		public IVector2D normalizedEuclid(@NotNull IVector2D d) {
			return d.getNormalized();
		}

		@NotNull
		@Override
		public IPoint2D mid(@NotNull IPoint2D start, @NotNull IPoint2D end) {
			// Uses GeometryTool.getCenter instead of the interpolation-based default.
			return GeometryTool.getCenter(start, end);
		}

		// diff weights start and 1-diff weights end, so diff=1 returns start and diff=0 returns
		// end. For diff=0.25, start.x=4 and end.x=8, x becomes 1+6=7. Values outside 0..1
		// extrapolate beyond the segment.
		@NotNull
		@Override
		public IPoint2D getParametricLinePoint(double diff, @NotNull IPoint2D start, @NotNull IPoint2D end) {
			final double diff2 = 1 - diff;
			return new ImmutablePoint2D(
					diff * start.getX() + diff2 * end.getX(),
					diff * start.getY() + diff2 * end.getY()
			);
		}

		// The 3D transformation takes the 2D point, and only the as2D part of its result is kept.
		@NotNull
		@Override
		public IPoint2D getTransformedPoint(@NotNull Transformation3D transformation, @NotNull IPoint2D p) {
			return transformation.mult(p).as2D();
		}

		@NotNull
		@Override
		public IVector2D getTransformedDerivative(@NotNull Transformation3D transformation, @NotNull IVector2D d) {
			return transformation.mult(d).as2D();
		}

		// Keeps the full 3D result of transforming the 2D input.
		@Override
		public IPoint3D getTransformedEuclidPoint(@NotNull Transformation3D transformation, @NotNull IPoint2D p) {
			return transformation.mult(p);
		}

		@Override
		public IVector3D getTransformedEuclidVector(@NotNull Transformation3D transformation, @NotNull IVector2D d) {
			return transformation.mult(d);
		}

		// Lifts the point with as3D and applies multH to get homogeneous output.
		@NotNull
		@Override
		public IHomCoords3D getProjectedPoint3D(@NotNull Transformation3D transformation, @NotNull IPoint2D p) {
			return transformation.multH(p.as3D());
		}

		@NotNull
		@Override
		public IHomCoords3D getProjectedDerivative3D(@NotNull Transformation3D transformation, @NotNull IVector2D d) {
			return transformation.multH(d.as3D());
		}

		@NotNull
		@Override
		public IPoint2D getTransformedPoint(@NotNull Transformation2D transformation, @NotNull IPoint2D p) {
			return transformation.mult(p);
		}

		@NotNull
		@Override
		public IVector2D getTransformedDerivative(@NotNull Transformation2D transformation, @NotNull IVector2D d) {
			return transformation.mult(d);
		}

		// Writes the transformed result back into p through setFrom and returns that same object,
		// so the caller's point is changed.
		@NotNull
		@Override
		public Point2D transform(@NotNull Transformation3D ct, @NotNull Point2D p) {
			p.setFrom(getTransformedPoint(ct, p));
			return p;
		}

		// Transforms p in place through the transformation's own transform method.
		@NotNull
		@Override
		public Point2D transform(@NotNull Transformation2D ct, @NotNull Point2D p) {
			ct.transform(p);
			return p;
		}

		// No lower-dimensional counterpart exists for a 2D instance.
		@Nullable
		@Override
		public PointAccess<?, ?, ?, IPoint2D, IVector2D> to2D() {
			return null;
		}

		// Wraps the coordinates in an ImmutablePoint2D; unlike NON_RATIONAL_3D.from, nothing is
		// divided by W here.
		@NotNull
		@Override
		public IPoint2D from(@NotNull Coordinates c) {
			return new ImmutablePoint2D(c);
		}

		@NotNull
		@Override
		public IPoint3D toPoint3D(@NotNull IPoint2D p) {
			return p.as3D();
		}

		@NotNull
		@Override
		public IPoint2D toPoint2D(@NotNull IPoint2D p) {
			return p;
		}

		@NotNull
		@Override
		public IHomCoords3D toHom3D(@NotNull IPoint2D p) {
			return new ImmutableHomCoords3D(p);
		}

		// Stored 2D points are already Euclidean, so the argument is returned unchanged.
		@NotNull
		@Override
		public IPoint2D projectPoint(@NotNull IPoint2D p) {
			return p;
		}

		@NotNull
		@Override
		public IVector2D projectDerivative(@NotNull IVector2D d) {
			return d;
		}

		@Override
		public void addToBounds(@NotNull VariableBounds2D bounds, @NotNull IPoint2D p) {
			bounds.add(p);
		}

		// The 2D point goes to the 3D bounds through that class's own add overload.
		@Override
		public void addToBounds(@NotNull VariableBounds3D bounds, @NotNull IPoint2D p) {
			bounds.add(p);
		}
	};

	/**
	 * Instance which works on non-rational 3D points.
	 */
	PointAccess<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> NON_RATIONAL_3D = new PointAccess<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>() {
		// Same role as NON_RATIONAL_2D for 3D: stored points are Euclidean, and the Euclid methods
		// reuse the plain ones.
		@Override
		public boolean isRational() {
			return false;
		}

		@Override
		@NotNull
		public Indexable<Coordinate> getNonRationalCoordinates() {
			return NORMAL_COORDS_X_Y_Z;
		}

		@Override
		@NotNull
		public Indexable<Coordinate> getAllCoordinates() {
			return NORMAL_COORDS_X_Y_Z;
		}

		@Override
		public int getDimensionality() {
			return 3;
		}

		@Override
		@NotNull
		public IPoint3D getDefault() {
			return IPoint3D.ZERO;
		}

		@Override
		public IPoint3D copyPoint(@NotNull IPoint3D p) {
			return p.getCopy();
		}

		@Override
		@NotNull
		public Point3D makeMutablePoint() {
			return new Point3D();
		}

		@Override
		@NotNull
		public Point3D toMutable(@NotNull IPoint3D p) {
			return new Point3D(p);
		}

		@NotNull
		@Override
		public IPoint3D toElement(@NotNull Point3D mutablePoint) {
			return mutablePoint.getCopy();
		}

		@NotNull
		@Override
		public IVector3D toDerivative(@NotNull Point3D mutablePoint) {
			return new ImmutableVector3D(mutablePoint);
		}

		@NotNull
		@Override
		public IVector3D zeroDerivative() {
			return IVector3D.ZERO;
		}

		@NotNull
		@Override
		public Point3D[] makePointArray(int count) {
			return new Point3D[count];
		}

		@NotNull
		@Override
		public Point3D[][] makePointArray2D(int count1, int count2) {
			return new Point3D[count1][count2];
		}

		// Zeroes all three coordinates in place on the same object.
		@Override
		public void nullify(@NotNull Point3D p) {
			p.z = 0.0;
			p.y = 0.0;
			p.x = 0.0;
		}

		// For example p=(0,0,0) and q=(1,2,2) give 1+4+4=9.
		@Override
		public double distSquared(@NotNull IPoint3D p, @NotNull IPoint3D q) {
			final double dx = q.getX() - p.getX();
			final double dy = q.getY() - p.getY();
			final double dz = q.getZ() - p.getZ();
			return IVector3D.lengthSquared(dx, dy, dz);
		}

		@Override
		public double distSquaredEuclid(@NotNull IPoint3D p, @NotNull IPoint3D q) {
			return distSquared(p, q);
		}

		@Override
		@NotNull
		public IVector3D deltaEuclid(@NotNull IPoint3D p, @NotNull IPoint3D q) {
			return p.minus(q);
		}

		@Override
		public double dotEuclid(@NotNull IVector3D a, @NotNull IVector3D b) {
			return a.mult(b);
		}

		@NotNull
		@Override
		public IVector3D normalizedEuclid(@NotNull IVector3D d) {
			return d.getNormalized();
		}

		@NotNull
		@Override
		public IPoint3D mid(@NotNull IPoint3D start, @NotNull IPoint3D end) {
			return GeometryTool.getCenter(start, end);
		}

		// Same weighting as in 2D, extended to z: diff=1 returns start and diff=0 returns end.
		@NotNull
		@Override
		public IPoint3D getParametricLinePoint(double diff, @NotNull IPoint3D start, @NotNull IPoint3D end) {
			final double diff2 = 1 - diff;
			return new ImmutablePoint3D(
					diff * start.getX() + diff2 * end.getX(),
					diff * start.getY() + diff2 * end.getY(),
					diff * start.getZ() + diff2 * end.getZ()
			);
		}

		@NotNull
		@Override
		public IPoint3D getTransformedPoint(@NotNull Transformation3D transformation, @NotNull IPoint3D p) {
			return transformation.mult(p);
		}

		@NotNull
		@Override
		public IVector3D getTransformedDerivative(@NotNull Transformation3D transformation, @NotNull IVector3D d) {
			return transformation.mult(d);
		}

		@Override
		public IPoint3D getTransformedEuclidPoint(@NotNull Transformation3D transformation, @NotNull IPoint3D p) {
			return transformation.mult(p);
		}

		@Override
		public IVector3D getTransformedEuclidVector(@NotNull Transformation3D transformation, @NotNull IVector3D d) {
			return transformation.mult(d);
		}

		// Applies multH to the 3D point directly to get homogeneous output.
		@NotNull
		@Override
		public IHomCoords3D getProjectedPoint3D(@NotNull Transformation3D transformation, @NotNull IPoint3D p) {
			return transformation.multH(p);
		}

		@NotNull
		@Override
		public IHomCoords3D getProjectedDerivative3D(@NotNull Transformation3D transformation, @NotNull IVector3D d) {
			return transformation.multH(d);
		}

		// Transforms only the as2D view and reattaches p's original z, so (1,2,5) under a 2D shift
		// by (3,0) becomes (4,2,5).
		@NotNull
		@Override
		public IPoint3D getTransformedPoint(@NotNull Transformation2D transformation, @NotNull IPoint3D p) {
			return transformation.mult(p.as2D()).as3D(p.getZ());
		}

		@NotNull
		@Override
		public IVector3D getTransformedDerivative(@NotNull Transformation2D transformation, @NotNull IVector3D d) {
			return transformation.mult(d.as2D()).as3D(d.getZ());
		}

		// Transforms p in place and returns the same object.
		@NotNull
		@Override
		public Point3D transform(@NotNull Transformation3D ct, @NotNull Point3D p) {
			ct.transform(p);
			return p;
		}

		// Computes the result with the 2D transformation, then copies it into p through setFrom.
		@NotNull
		@Override
		public Point3D transform(@NotNull Transformation2D ct, @NotNull Point3D p) {
			p.setFrom(getTransformedPoint(ct, p));
			return p;
		}

		@Nullable
		@Override
		public PointAccess<?, ?, ?, IPoint2D, IVector2D> to2D() {
			return NON_RATIONAL_2D;
		}

		// Accepts homogeneous input by dividing X, Y and Z by W. A W of 0.0 leaves them undivided,
		// so (2,4,6,W=2) gives (1,2,3) and (2,4,6,W=0) gives (2,4,6).
		@NotNull
		@Override
		public IPoint3D from(@NotNull Coordinates c) {
			final double w = c.get(Coordinate.W);
			final double wInv = w != 0.0 ? 1.0/w : 1.0;
			return new ImmutablePoint3D(
					c.get(Coordinate.X)*wInv,
					c.get(Coordinate.Y)*wInv,
					c.get(Coordinate.Z)*wInv
			);
		}

		@NotNull
		@Override
		public IPoint3D toPoint3D(@NotNull IPoint3D p) {
			return p;
		}

		// Returns the x-y view given by as2D.
		@NotNull
		@Override
		public IPoint2D toPoint2D(@NotNull IPoint3D p) {
			return p.as2D();
		}

		@NotNull
		@Override
		public IHomCoords3D toHom3D(@NotNull IPoint3D p) {
			return new ImmutableHomCoords3D(p);
		}

		@NotNull
		@Override
		public IPoint3D projectPoint(@NotNull IPoint3D p) {
			return p;
		}

		@NotNull
		@Override
		public IVector3D projectDerivative(@NotNull IVector3D d) {
			return d;
		}

		@Override
		public void addToBounds(@NotNull VariableBounds2D bounds, @NotNull IPoint3D p) {
			bounds.add(p);
		}

		@Override
		public void addToBounds(@NotNull VariableBounds3D bounds, @NotNull IPoint3D p) {
			bounds.add(p);
		}
	};

	/**
	 * Instance which works on rational 2D points.
	 */
	PointAccess<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> RATIONAL_2D = new PointAccess<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D>() {
		// Stores homogeneous (x, y, w) values, and derivatives use the same type. Euclidean work
		// runs on IPoint2D and IVector2D and is passed to NON_RATIONAL_2D.
		@Override
		public boolean isRational() {
			return true;
		}

		@Override
		@NotNull
		public Indexable<Coordinate> getNonRationalCoordinates() {
			return NORMAL_COORDS_X_Y;
		}

		// Adds W to X and Y, unlike getNonRationalCoordinates.
		@Override
		@NotNull
		public Indexable<Coordinate> getAllCoordinates() {
			return RATIONAL_COORDS_X_Y;
		}

		@Override
		public int getDimensionality() {
			return 2;
		}

		@Override
		@NotNull
		public IHomCoords2D getDefault() {
			// Shared ZERO_VECTOR constant, which makePointList puts into every slot.
			return IHomCoords2D.ZERO_VECTOR;
		}

		@Override
		public IHomCoords2D copyPoint(@NotNull IHomCoords2D p) {
			return p.getCopy();
		}

		@Override
		@NotNull
		public HomCoords2D makeMutablePoint() {
			// All three coordinates, w included, start at 0.0.
			return new HomCoords2D(0.0, 0.0, 0.0);
		}

		@Override
		@NotNull
		public HomCoords2D toMutable(@NotNull IHomCoords2D p) {
			return new HomCoords2D(p);
		}

		@NotNull
		@Override
		public IHomCoords2D toElement(@NotNull HomCoords2D mutablePoint) {
			return mutablePoint.getCopy();
		}

		// D equals P here, so the derivative is a getCopy of the homogeneous scratch point with w
		// kept.
		@NotNull
		@Override
		public IHomCoords2D toDerivative(@NotNull HomCoords2D mutablePoint) {
			return mutablePoint.getCopy();
		}

		@NotNull
		@Override
		public IHomCoords2D zeroDerivative() {
			return IHomCoords2D.ZERO_VECTOR;
		}

		@NotNull
		@Override
		public HomCoords2D[] makePointArray(int count) {
			return new HomCoords2D[count];
		}

		@NotNull
		@Override
		public HomCoords2D[][] makePointArray2D(int count1, int count2) {
			return new HomCoords2D[count1][count2];
		}

		// Clears w as well, so a nullified point matches a fresh makeMutablePoint.
		@Override
		public void nullify(@NotNull HomCoords2D p) {
			p.w = 0.0;
			p.y = 0.0;
			p.x = 0.0;
		}

		// Both points are projected to Euclidean form, and pp is checked before qq is built, so a
		// p that fails isSane returns NaN without converting q. For example (2,4,w=2) becomes
		// (1,2) and (8,10,w=2) becomes (4,5), giving 9+9=18.
		@Override
		public double distSquared(@NotNull IHomCoords2D p, @NotNull IHomCoords2D q) {
			final IPoint2D pp = p.toPoint2D();
			if (!pp.isSane()) return Double.NaN;
			final IPoint2D qq = q.toPoint2D();
			if (!qq.isSane()) return Double.NaN;
			final double dx = qq.getX() - pp.getX();
			final double dy = qq.getY() - pp.getY();
			return IVector2D.lengthSquared(dx, dy);
		}

		// Input is already Euclidean, so the plain 2D distance is reused.
		@Override
		public double distSquaredEuclid(@NotNull IPoint2D p, @NotNull IPoint2D q) {
			return NON_RATIONAL_2D.distSquared(p, q);
		}

		@NotNull
		@Override
		public IVector2D deltaEuclid(@NotNull IPoint2D p, @NotNull IPoint2D q) {
			return NON_RATIONAL_2D.deltaEuclid(p, q);
		}

		@Override
		public double dotEuclid(@NotNull IVector2D a, @NotNull IVector2D b) {
			return NON_RATIONAL_2D.dotEuclid(a, b);
		}

		@NotNull
		@Override
		public IVector2D normalizedEuclid(@NotNull IVector2D d) {
			return NON_RATIONAL_2D.normalizedEuclid(d);
		}

		// Averages the raw homogeneous components, w included, so the projected result is weighted
		// by w. For example (2,0,w=2), which is (1,0), and (0,0,w=1) give (1,0,w=1.5), which
		// projects to x≈0.667.
		@NotNull
		@Override
		public IHomCoords2D mid(@NotNull IHomCoords2D start, @NotNull IHomCoords2D end) {
			return new ImmutableHomCoords2D(
					0.5 * (start.getX() + end.getX()),
					0.5 * (start.getY() + end.getY()),
					0.5 * (start.getW() + end.getW())
			);
		}

		// Interpolates every homogeneous component, w included, with the same diff and 1-diff
		// weights as the non-rational version.
		@NotNull
		@Override
		public IHomCoords2D getParametricLinePoint(double diff, @NotNull IHomCoords2D start, @NotNull IHomCoords2D end) {
			final double diff2 = 1 - diff;
			return new ImmutableHomCoords2D(
					diff * start.getX() + diff2 * end.getX(),
					diff * start.getY() + diff2 * end.getY(),
					diff * start.getW() + diff2 * end.getW()
			);
		}

		// Lifts the point with as3D, applies the 3D transformation, then reduces the result with
		// as2D.
		@NotNull
		@Override
		public IHomCoords2D getTransformedPoint(@NotNull Transformation3D transformation, @NotNull IHomCoords2D p) {
			return transformation.mult(p.as3D()).as2D();
		}

		@NotNull
		@Override
		public IHomCoords2D getTransformedDerivative(@NotNull Transformation3D transformation, @NotNull IHomCoords2D d) {
			return transformation.mult(d.as3D()).as2D();
		}

		// The Euclidean path matches NON_RATIONAL_2D: the 2D point is transformed into a 3D
		// result.
		@Override
		public IPoint3D getTransformedEuclidPoint(@NotNull Transformation3D transformation, @NotNull IPoint2D p) {
			return transformation.mult(p);
		}

		@Override
		public IVector3D getTransformedEuclidVector(@NotNull Transformation3D transformation, @NotNull IVector2D d) {
			return transformation.mult(d);
		}

		// The input is already homogeneous, so plain mult on its as3D form gives the IHomCoords3D
		// result.
		@NotNull
		@Override
		public IHomCoords3D getProjectedPoint3D(@NotNull Transformation3D transformation, @NotNull IHomCoords2D p) {
			return transformation.mult(p.as3D());
		}

		@NotNull
		@Override
		public IHomCoords3D getProjectedDerivative3D(@NotNull Transformation3D transformation, @NotNull IHomCoords2D d) {
			return transformation.mult(d.as3D());
		}

		@NotNull
		@Override
		public IHomCoords2D getTransformedPoint(@NotNull Transformation2D transformation, @NotNull IHomCoords2D p) {
			return transformation.mult(p);
		}

		@NotNull
		@Override
		public IHomCoords2D getTransformedDerivative(@NotNull Transformation2D transformation, @NotNull IHomCoords2D d) {
			return transformation.mult(d);
		}

		// Writes the transformed result back into p through setFrom and returns the same object.
		@NotNull
		@Override
		public HomCoords2D transform(@NotNull Transformation3D ct, @NotNull HomCoords2D p) {
			p.setFrom(getTransformedPoint(ct, p));
			return p;
		}

		@NotNull
		@Override
		public HomCoords2D transform(@NotNull Transformation2D ct, @NotNull HomCoords2D p) {
			ct.transform(p);
			return p;
		}

		@Nullable
		@Override
		public PointAccess<?, ?, ?, IPoint2D, IVector2D> to2D() {
			return null;
		}

		// Nothing is divided by W; the coordinates stay homogeneous.
		@NotNull
		@Override
		public IHomCoords2D from(@NotNull Coordinates c) {
			return new ImmutableHomCoords2D(c);
		}

		// Goes through toPoint2D, so isVector input yields INVALID before it is lifted with as3D.
		@NotNull
		@Override
		public IPoint3D toPoint3D(@NotNull IHomCoords2D p) {
			return toPoint2D(p).as3D();
		}

		// isVector points are not divided by w; INVALID is returned instead of calling toPoint2D.
		@NotNull
		@Override
		public IPoint2D toPoint2D(@NotNull IHomCoords2D p) {
			return p.isVector() ? IPoint2D.INVALID : p.toPoint2D();
		}

		@NotNull
		@Override
		public IHomCoords3D toHom3D(@NotNull IHomCoords2D p) {
			return p.getCopy().as3D();
		}

		// Calls toPoint2D on the argument directly, without the isVector check of this instance's
		// toPoint2D.
		@NotNull
		@Override
		public IPoint2D projectPoint(@NotNull IHomCoords2D p) {
			return p.toPoint2D();
		}

		// Drops w without dividing, so (2,4,w=2) gives the vector (2,4).
		@NotNull
		@Override
		public IVector2D projectDerivative(@NotNull IHomCoords2D d) {
			return new ImmutableVector2D(d.getX(), d.getY());
		}

		// Adds only points whose isVector is false, divided by w, so (4,6,w=2) adds (2,3).
		@Override
		public void addToBounds(@NotNull VariableBounds2D bounds, @NotNull IHomCoords2D p) {
			if (!p.isVector()) {
				final double wInv = 1.0 / p.getW();
				bounds.add(p.getX() * wInv, p.getY() * wInv);
			}
		}

		// Same division by w, with z fixed at 0.0 for the 3D bounds.
		@Override
		public void addToBounds(@NotNull VariableBounds3D bounds, @NotNull IHomCoords2D p) {
			if (!p.isVector()) {
				final double wInv = 1.0 / p.getW();
				bounds.add(p.getX() * wInv, p.getY() * wInv, 0.0);
			}
		}
	};

	/**
	 * Instance which works on rational 3D points.
	 */
	PointAccess<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> RATIONAL_3D = new PointAccess<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D>() {
		// Stores homogeneous (x, y, z, w) values, and derivatives use the same type. Euclidean
		// work is passed to NON_RATIONAL_3D.
		@Override
		public boolean isRational() {
			return true;
		}

		@Override
		@NotNull
		public Indexable<Coordinate> getNonRationalCoordinates() {
			return NORMAL_COORDS_X_Y_Z;
		}

		@Override
		@NotNull
		public Indexable<Coordinate> getAllCoordinates() {
			// Adds W to X, Y and Z, unlike getNonRationalCoordinates.
			return RATIONAL_COORDS_X_Y_Z;
		}

		@Override
		public int getDimensionality() {
			return 3;
		}

		@Override
		@NotNull
		public IHomCoords3D getDefault() {
			return IHomCoords3D.ZERO_VECTOR;
		}

		@Override
		public IHomCoords3D copyPoint(@NotNull IHomCoords3D p) {
			return p.getCopy();
		}

		@Override
		@NotNull
		public HomCoords3D makeMutablePoint() {
			return new HomCoords3D();
		}

		@Override
		@NotNull
		public HomCoords3D toMutable(@NotNull IHomCoords3D p) {
			return new HomCoords3D(p);
		}

		@NotNull
		@Override
		public IHomCoords3D toElement(@NotNull HomCoords3D mutablePoint) {
			return mutablePoint.getCopy();
		}

		@NotNull
		@Override
		public IHomCoords3D toDerivative(@NotNull HomCoords3D mutablePoint) {
			return mutablePoint.getCopy();
		}

		@NotNull
		@Override
		public IHomCoords3D zeroDerivative() {
			return IHomCoords3D.ZERO_VECTOR;
		}

		@NotNull
		@Override
		public HomCoords3D[] makePointArray(int count) {
			return new HomCoords3D[count];
		}

		@NotNull
		@Override
		public HomCoords3D[][] makePointArray2D(int count1, int count2) {
			return new HomCoords3D[count1][count2];
		}

		// Clears w along with x, y and z in place.
		@Override
		public void nullify(@NotNull HomCoords3D p) {
			p.w = 0.0;
			p.z = 0.0;
			p.y = 0.0;
			p.x = 0.0;
		}

		// Same order as in RATIONAL_2D: p is projected and checked before q, and either one
		// failing isSane gives NaN.
		@Override
		public double distSquared(@NotNull IHomCoords3D p, @NotNull IHomCoords3D q) {
			final IPoint3D pp = p.toPoint3D();
			if (!pp.isSane()) return Double.NaN;
			final IPoint3D qq = q.toPoint3D();
			if (!qq.isSane()) return Double.NaN;
			final double dx = qq.getX() - pp.getX();
			final double dy = qq.getY() - pp.getY();
			final double dz = qq.getZ() - pp.getZ();
			return IVector3D.lengthSquared(dx, dy, dz);
		}

		@Override
		public double distSquaredEuclid(@NotNull IPoint3D p, @NotNull IPoint3D q) {
			return NON_RATIONAL_3D.distSquared(p, q);
		}

		@NotNull
		@Override
		public IVector3D deltaEuclid(@NotNull IPoint3D p, @NotNull IPoint3D q) {
			return NON_RATIONAL_3D.deltaEuclid(p, q);
		}

		@Override
		public double dotEuclid(@NotNull IVector3D a, @NotNull IVector3D b) {
			return NON_RATIONAL_3D.dotEuclid(a, b);
		}

		@NotNull
		@Override
		public IVector3D normalizedEuclid(@NotNull IVector3D d) {
			return NON_RATIONAL_3D.normalizedEuclid(d);
		}

		// Averages all four raw components, w included, so unequal weights pull the projected
		// midpoint toward the heavier point.
		@NotNull
		@Override
		public IHomCoords3D mid(@NotNull IHomCoords3D start, @NotNull IHomCoords3D end) {
			return new ImmutableHomCoords3D(
					0.5 * (start.getX() + end.getX()),
					0.5 * (start.getY() + end.getY()),
					0.5 * (start.getZ() + end.getZ()),
					0.5 * (start.getW() + end.getW())
			);
		}

		// Interpolates x, y, z and w with diff on start and 1-diff on end.
		@NotNull
		@Override
		public IHomCoords3D getParametricLinePoint(double diff, @NotNull IHomCoords3D start, @NotNull IHomCoords3D end) {
			final double diff2 = 1 - diff;
			return new ImmutableHomCoords3D(
					diff * start.getX() + diff2 * end.getX(),
					diff * start.getY() + diff2 * end.getY(),
					diff * start.getZ() + diff2 * end.getZ(),
					diff * start.getW() + diff2 * end.getW()
			);
		}

		@NotNull
		@Override
		public IHomCoords3D getTransformedPoint(@NotNull Transformation3D transformation, @NotNull IHomCoords3D p) {
			return transformation.mult(p);
		}

		@NotNull
		@Override
		public IHomCoords3D getTransformedDerivative(@NotNull Transformation3D transformation, @NotNull IHomCoords3D d) {
			return transformation.mult(d);
		}

		@Override
		public IPoint3D getTransformedEuclidPoint(@NotNull Transformation3D transformation, @NotNull IPoint3D p) {
			return transformation.mult(p);
		}

		@Override
		public IVector3D getTransformedEuclidVector(@NotNull Transformation3D transformation, @NotNull IVector3D d) {
			return transformation.mult(d);
		}

		// The input is already homogeneous 3D, so plain mult gives the projected form.
		@NotNull
		@Override
		public IHomCoords3D getProjectedPoint3D(@NotNull Transformation3D transformation, @NotNull IHomCoords3D p) {
			return transformation.mult(p);
		}

		@NotNull
		@Override
		public IHomCoords3D getProjectedDerivative3D(@NotNull Transformation3D transformation, @NotNull IHomCoords3D d) {
			return transformation.mult(d);
		}

		// Applies the 2D transformation to the as2D view and reattaches p's z through
		// as3D(p.getZ()), leaving z unchanged.
		@NotNull
		@Override
		public IHomCoords3D getTransformedPoint(@NotNull Transformation2D transformation, @NotNull IHomCoords3D p) {
			return transformation.mult(p.as2D()).as3D(p.getZ());
		}

		@NotNull
		@Override
		public IHomCoords3D getTransformedDerivative(@NotNull Transformation2D transformation, @NotNull IHomCoords3D d) {
			return transformation.mult(d.as2D()).as3D(d.getZ());
		}

		@NotNull
		@Override
		public HomCoords3D transform(@NotNull Transformation3D ct, @NotNull HomCoords3D p) {
			ct.transform(p);
			return p;
		}

		// Computes the result with the 2D transformation, then copies it into p through setFrom.
		@NotNull
		@Override
		public HomCoords3D transform(@NotNull Transformation2D ct, @NotNull HomCoords3D p) {
			p.setFrom(getTransformedPoint(ct, p));
			return p;
		}

		// The 2D counterpart of this instance is the rational one.
		@Nullable
		@Override
		public PointAccess<?, ?, ?, IPoint2D, IVector2D> to2D() {
			return RATIONAL_2D;
		}

		// Nothing is divided by W; the coordinates stay homogeneous.
		@NotNull
		@Override
		public IHomCoords3D from(@NotNull Coordinates c) {
			return new ImmutableHomCoords3D(c);
		}

		// isVector points are not divided by w; INVALID is returned instead of calling toPoint3D.
		@NotNull
		@Override
		public IPoint3D toPoint3D(@NotNull IHomCoords3D p) {
			return p.isVector() ? IPoint3D.INVALID : p.toPoint3D();
		}

		// Goes through toPoint3D, so INVALID handling applies before as2D.
		@NotNull
		@Override
		public IPoint2D toPoint2D(@NotNull IHomCoords3D p) {
			return toPoint3D(p).as2D();
		}

		// Already homogeneous 3D, so the result is a getCopy of the argument.
		@NotNull
		@Override
		public IHomCoords3D toHom3D(@NotNull IHomCoords3D p) {
			return p.getCopy();
		}

		// Calls toPoint3D on the argument directly, without this instance's isVector check.
		@NotNull
		@Override
		public IPoint3D projectPoint(@NotNull IHomCoords3D p) {
			return p.toPoint3D();
		}

		// Drops w without dividing, so (2,4,6,w=2) gives the vector (2,4,6).
		@NotNull
		@Override
		public IVector3D projectDerivative(@NotNull IHomCoords3D d) {
			return new ImmutableVector3D(d.getX(), d.getY(), d.getZ());
		}

		// Divides by w and keeps only x and y for the 2D bounds; z is dropped.
		@Override
		public void addToBounds(@NotNull VariableBounds2D bounds, @NotNull IHomCoords3D p) {
			if (!p.isVector()) {
				final double wInv = 1.0 / p.getW();
				bounds.add(p.getX() * wInv, p.getY() * wInv);
			}
		}

		// For example (2,4,6,w=2) adds (1,2,3); isVector points are skipped.
		@Override
		public void addToBounds(@NotNull VariableBounds3D bounds, @NotNull IHomCoords3D p) {
			if (!p.isVector()) {
				final double wInv = 1.0 / p.getW();
				bounds.add(p.getX() * wInv, p.getY() * wInv, p.getZ() * wInv);
			}
		}
	};
}
