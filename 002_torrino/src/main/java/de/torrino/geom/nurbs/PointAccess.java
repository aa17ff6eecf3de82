package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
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
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Abstract access to the NURBS points.
 *
 * @param <P> the type of the points used here (point-coordinates)
 * @param <MP> the type of the points used here (mutable point-coordinates)
 * @param <D> the type of the derivatives used here
 * @param <PE> the type of the points used in the euclidean space (point-coordinates)
 * @param <DE> the type of the derivatives used in the euclideanspace
 */
public abstract class PointAccess<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates> {
	// ---------------------------------------- series of definitions ----------------------------------------
    Indexable<Coordinate> NORMAL_COORDS_X_Y = Coordinate.COORDS_2D;
    /**
     * These fields are implicitly package-visible and give the coordinate sets shared by the
     * accesses.
     */
    Indexable<Coordinate> NORMAL_COORDS_X_Y_Z = Coordinate.COORDS_3D;
    Indexable<Coordinate> RATIONAL_COORDS_X_Y = Coordinate.HOM_COORDS_2D;
    Indexable<Coordinate> RATIONAL_COORDS_X_Y_Z = Coordinate.HOM_COORDS_3D;

    // only the predefined instances below
    private PointAccess() {
    }

    // --------------------------------------------------------------------------------
    // General information's
    // --------------------------------------------------------------------------------

    /**
     * Returns true if this access allows rational points.
     *
     * @return true if this access allows rational points
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public abstract boolean isRational();

    /**
     * Returns true iff this is dealing with 2D point/vectors only.
     *
     * @return {@code true} iff all point/vectors have only two coordinates.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public abstract boolean isFlat();

    /**
     * Returns the number of non rational coordinates
     * (2 or 3)
     * @return the number of non rational coordinates
     */
    @SuppressWarnings("WeakerAccess")
    public abstract @NotNull Indexable<Coordinate> getNonRationalCoordinates ();

    /**
     * Returns the set of all coordinates.
     * (2 or 3 plus possibly {@link Coordinate#W})
     * @return all the coordinates
     */
    public abstract @NotNull Indexable<Coordinate> getAllCoordinates ();

    /**
     * Returns the dimension of the usual, non-homogeneous points.
     *
     * @return the dimension of the usual, non-homogeneous points.
     */
    @SuppressWarnings("WeakerAccess")
    public int getDimensionality() {
        // The dimension is derived from the coordinate set, for example 3 for x, y and z.
        // Subclasses override it with the constant.
        return getNonRationalCoordinates().size();
    }

    /**
     * Returns the number of the homogeneous points.
     *
     * @return the number of the homogeneous points.
     */
    @SuppressWarnings("WeakerAccess")
    public int getNumberOfCoordinates() {
        // Includes W for rational accesses. Example: rational 3D gives 4.
        return getAllCoordinates().size();
    }

    /**
     * Returns an object which serves as a default or zero point.
     * This point must not be changed; the coordinates are implicitely zero.
     *
     * @return a default point (may be the zero point).
     */
    public abstract @NotNull P getDefault();

    /**
     * Returns a copy of the given point. If {@code point} is immutable, {@code point} may be returned directly.
     *
     * @param point the point to be copied
     * @return a copy
     */
    public abstract P copyPoint(@NotNull P point);

    /**
     * Returns a list of points, each set to the default point.
     *
     * @param size the size of the list
     * @return a list of points, each set to {@link #getDefault()} (never <code>null</code>)
     */
    public @NotNull
    List<P> makePointList (int size) {
        // A negative size is rejected explicitly, before the ArrayList would throw its own less
        // specific error.
        if (size < 0) {
            throw new IllegalArgumentException("Size cannot be negative!");
        }
        // Every slot holds the same shared default instance. That is only fine because the default
        // must never be mutated.
        List<P> retVal = new ArrayList<P>(size);
        for (int i=0; i<size; i++) {
            retVal.add(getDefault());
        }
        return retVal;
    }

    /**
     * Returns a list of mutable points.
     *
     * @param size the size of the list
     * @return a list of freshly created mutable points (never <code>null</code>)
     */
    public @NotNull List<MP> makeMutablePointList (int size) {
        // Same precondition as makePointList.
        if (size < 0) {
            throw new IllegalArgumentException("Size cannot be negative!");
        }
        List<MP> retVal = new ArrayList<MP>(size);
        for (int i=0; i<size; i++) {
            // Each slot gets its own fresh point, so later in-place edits of one entry do not
            // affect the others.
            retVal.add(makeMutablePoint());
        }
        return retVal;
    }

    /**
     * Guarantees, that all given points are set to zero, before they
     * may be used further.
     * @param points the points
     */
    @SuppressWarnings("WeakerAccess")
	public void nullifyMutablePoints (@NotNull Iterable<MP> points) {
        // The zeroing happens in place through nullify, so the points already in the collection
        // are reused, not replaced.
        for (MP mp : points) {
            nullify(mp);
        }
    }

    // --------------------------------------------------------------------------------
    // Helper functions for mutable points
    // --------------------------------------------------------------------------------

    /**
     * Returns a newly created mutable point.
     * The initial value of this point is undefined.
     *
     * @return a fresh point
     */
    public abstract @NotNull MP makeMutablePoint();

    /**
     * Returns a newly created mutable point,
     * which is initialized with the given parameter.
     *
     * @return a fresh point
     */
    public @NotNull MP makeMutablePointFrom (@NotNull Coordinates coordinates) {
		// A fresh point is created first so that the caller's coordinates are copied, never
		// shared.
		MP retVal = makeMutablePoint();
		retVal.setFrom(coordinates);
		return retVal;
	}

    /**
     * Converts the given point into a mutable one.
     * In fact, the given point may be returned directly, if it was already mutable.
     * @param point the point to be converted
     * @return the new point
     */
    public abstract @NotNull MP toMutable (@NotNull P point);

    /**
     * Converts the given mutable point into a point stored in a curve.
     * In fact, the given point may be returned directly, if it was already immutable.
     * @param point the point to be converted
     * @return the new point
     */
    public abstract @NotNull P toElement (@NotNull MP point);

    /**
     * Converts the given mutable point into a derivative stored in a curve.
     * In fact, the given point may be returned directly, if it was already immutable.
     * @param point the point to be converted
     * @return the new point
     */
    public abstract @NotNull D toDerivative (@NotNull MP point);

    /**
     * Returns a fresh, zeroed derivative.
     * This is hard coded, and must not be altered.
     * @return a fresh, zeroed derivative, which must not be changed.
     */
    public abstract @NotNull D zeroDerivative();
    
    /**
     * Adds two derivative vectors and returns the (new or modified) sum.
     * @param d1 first derivative (which does not get changed)
     * @param d2 second derivative (which does not get changed)
     * @return the sum (which may be modified d1)
     */
    public abstract @NotNull D addDerivatives (@NotNull D d1, @NotNull D d2);
    
    /**
     * Multiplies a vector with a scalar and returns the (possibly different)
     * result. The given derivative {@code d} does not get changed.
     * @param d the vector, which is not changed
     * @param s the scalar
     * @return the product of {@code d} with {@code s}, which may be a modified d
     */
    public abstract @NotNull D multDerivative (@NotNull D d, double s);

    // --------------------------------------------------------------------------------
    // ControlPolygon access functions
    // --------------------------------------------------------------------------------

    /**
     * Returns a fresh array with no initalized points inside.
     *
     * @param length the size of the requested array
     * @return the array
     */
    public abstract @NotNull MP[] makeMutPointArray(int length);

    /**
     * Returns a fresh array, which is filled with freshly created mutable points.
     *
     * @param length the size of the requested array
     * @return the array
     */
    @SuppressWarnings({"unchecked"})
    public @NotNull MP[] makeZeroedMutPointArray(int length) {
        // Each index receives its own new point, unlike makeMutPointArray, which leaves every slot
        // null.
        MP[] points = makeMutPointArray(length);
        Arrays.setAll(points, i -> makeMutablePoint());
        return points;
    }

    /**
     * Returns a new array, which contains points.
     *
     * @param length the length of the requested array
     * @return the array
     */
    public abstract @NotNull P[] makePointArray(int length);

    /**
     * Returns a new point, which is fully initialized somehow.
     *
     * @param  data the coordinates of the requested point; typically a vararg
     * @return the requested point
     */
    public abstract @NotNull P makePoint(double... data);

    /**
     * Returns a new array, which contains mutable points.
     *
     * @param size1 the first dimension of the requested array
     * @param size2 the second dimension of the requested array
     * @return the array
     */
    public abstract @NotNull MP[][] makePointArray2D(int size1, int size2);

    /**
     * Resets the given mutable point to zero.
     *
     * @param mp the point to be resetted
     */
    public abstract void nullify(@NotNull MP mp);

    /**
     * Returns the euclidean square distance between the given points.
     *
     * @param p1 the first point
     * @param p2 the second point
     * @return the square of the euclidean distance betwen both points.
     */
    public abstract double distSquared(@NotNull P p1, @NotNull P p2);

    /**
     * Returns the euclidean square distance between the given points.
     * This function sees the points as Euclidean points, so
     * inhomogeneous computation on the distance is allowed.
     *
     * @param p1 the first point, assumed to be euclidean
     * @param p2 the second point, assumed to be euclidean
     * @return the square of the euclidean distance betwen both points.
     */
    public abstract double distSquaredEuclid(@NotNull PE p1, @NotNull PE p2);

    /**
     * Computes the distance square between the point C and the line AB.
     * @param a the first point on the line
     * @param b the resp other point on the line
     * @param c the point for which the distance is computed
     * @return the squared distance between C and AB
     */
    public abstract double deviationSquared (@NotNull P a, @NotNull P b, @NotNull P c);

    // --------------------------------------------------------------------------------
	// handling of coordinates in an euclidean space
    // --------------------------------------------------------------------------------

    /**
     * Projects the given point into an euclidean space.
     *
     * @param point the point to be projected
     * @return the point projected into the euclidean space
     */
    public abstract @NotNull PE toEuclid(@NotNull P point);

    /// Computes the difference between two points, which are seen
    /// as coordinates in the euclidean space.
    /// @param p1 the first point
    /// @param p2 the second point
    /// @return p1 - p2 as euclidean coordinates
    public abstract @NotNull DE deltaEuclid(@NotNull PE p1, @NotNull PE p2);

    /// Computes the dot product between both vector, which is the
    /// cosine of the angle betwenn them if they are both normalized.
    /// @param d1 the first vector
    /// @param d2 the second vector
    /// @return the dot product between the given vector
    public abstract double dotEuclid (@NotNull DE d1, @NotNull DE d2);

    /// Computes the normalized vector of the given vector.
    /// @param d the vector to be normalized
    /// @return a normalized vector
    public abstract @NotNull DE normalizedEuclid (@NotNull DE d);

    /**
     * Projects the given point onto the w=1 plane.
     * @param p the point with raw coordinates
     * @return the projected point
     */
    public abstract @NotNull PE projectPoint (@NotNull P p);

    /**
     * Projects the given vector onto the w=1 plane. A point P1 is projected to a point P2 iff
     * there exists some t with t*P1=P2.
     * @param d the vector with raw coordinates
     * @return the projected vector
     */
    public abstract @NotNull DE projectDerivative (@NotNull D d);

    // --------------------------------------------------------------------------------
	// Some basic functions for math
    // --------------------------------------------------------------------------------

	/**
     * Returns the mid point between the given points.
     * 
     * @param p1 first point
     * @param p2 second point
     * @return the mid point
     */
    public @NotNull P mid(@NotNull P p1, @NotNull P p2) {
		return getParametricLinePoint(0.5, p1, p2);
	}

    /**
     * <p>Computes the parametric point on a line between two points.</p>
     * <p>The middle of a and b is retrieved by calling
     *    <code>getParametricLinePoint(0.5, a, b)</code>.</p>
     *    
     * @param alpha the parameter, 0 for <i>a</i>, 1 for <i>b</i>
     * @param a first point
     * @param b second point
     * @return the point (1-alpha)*a+alpha*b
     */
    public abstract @NotNull P getParametricLinePoint (double alpha, @NotNull P a, @NotNull P b);

	// --------------------------------------------------------------------------------
    // Some transformations
    // --------------------------------------------------------------------------------

    /**
     * Transforms the given point with the given transformation.
     * This may be a projection, depending on the values.
     *
     * @param trafo the transformation to be applied
     * @param p the point to be transformed
     * @return the transformed point
     */
    public abstract @NotNull P getTransformedPoint(@NotNull Transformation3D trafo, @NotNull P p);

    /**
     * Transforms the given derivative with the linear part of the given 3D transformation.
     *
     * @param trafo the transformation to be applied
     * @param d the derivative to be transformed
     * @return the transformed derivative
     */
    public abstract @NotNull D getTransformedDerivative(@NotNull Transformation3D trafo, @NotNull D d);

    /**
     * Transforms the given point into an euclidean space with the given transformation.
     * This may be a projection, depending on the values.
     *
     * @param trafo the transformation to be applied
     * @param p the point to be transformed
     * @return the transformed point
     */
    public abstract IPoint3D getTransformedEuclidPoint(@NotNull Transformation3D trafo, @NotNull PE p);

    /**
     * Transforms the given derivative into an euclidean space with the given transformation.
     * Here, the linear part of the transformation is used.
     * Projecting vectors with {@code trafo} is impossible.
     *
     * @param trafo the transformation to be applied
     * @param d the derivative to be transformed
     * @return the transformed derivative
     */
    public abstract IVector3D getTransformedEuclidVector(@NotNull Transformation3D trafo, @NotNull DE d);

    /**
     * Transforms the given point with the given transformation and returns the 3D homogeneous coordinates
     * without perspective division.
     *
     * @param trafo the transformation to be applied
     * @param p the point to be transformed
     * @return the transformed point
     */
    public abstract @NotNull IHomCoords3D getProjectedPoint3D(@NotNull Transformation3D trafo, @NotNull P p);

    /**
     * Transforms the given derivative with the given transformation and returns the 3D homogeneous coordinates.
     *
     * @param trafo the transformation to be applied
     * @param d the derivative to be transformed
     * @return the transformed point
     */
    public abstract @NotNull IHomCoords3D getProjectedDerivative3D(@NotNull Transformation3D trafo, @NotNull D d);

    /**
     * Transforms the given point with the given transformation.
     *
     * @param trafo the transformation to be applied
     * @param p the point to be transformed
     * @return the transformed point
     */
    public abstract @NotNull P getTransformedPoint(@NotNull Transformation2D trafo, @NotNull P p);

    /**
     * Transforms the given derivative with the given transformation.
     *
     * @param trafo the transformation to be applied
     * @param d the derivative to be transformed
     * @return the transformed point
     */
    public abstract @NotNull D getTransformedDerivative(@NotNull Transformation2D trafo, @NotNull D d);

    /**
     * Transforms the given point with the given transformation in place!
     *
     * @param trafo the transformation to be applied
     * @param p the point to be transformed
     * @return the transformed point ({@code p})
     */
    public abstract @NotNull MP transform(@NotNull Transformation3D trafo, @NotNull MP p);

    /**
     * Transforms the given point with the given transformation in place!
     *
     * @param trafo the transformation to be applied
     * @param p the point to be transformed
     * @return the transformed point ({@code p})
     */
    public abstract @NotNull MP transform(@NotNull Transformation2D trafo, @NotNull MP p);

    // --------------------------------------------------------------------------------
    // Interfacing to other PointAccesses
    // --------------------------------------------------------------------------------

    /**
     * Returns a {@link PointAccess} object, which is the corresponding 2D code for the
     * given access. So for the {@link #RATIONAL_3D} access, the {@link #RATIONAL_2D} is returned.
     *
     * @return the 2D version of the given access, or <code>null</code>.
     */
    public abstract @Nullable PointAccess<?,?,?,IPoint2D,IVector2D> to2D();

    /**
     * An object, containing a {@link PointAccess} and a list of points, which are
     * compatible with the {@link PointAccess}.
     * @param <VP>  the type of the points used (point-coordinates)
     * @param <VMP> the type of the points used (mutable point-coordinates)
     * @param <VD>  the type of the derivatives used
     * @param <VPE> the type of the points used in the euclideanspace (point-coordinates)
     * @param <VDE> the type of the derivatives used in the euclidean space
     */
    public interface Combi<VP extends Coordinates, VMP extends MutableCoordinates, VD extends Coordinates, VPE extends Coordinates, VDE extends Coordinates> {
        /**
         * Returns the point access itself.
         * @return the point access.
         */
        @NotNull PointAccess<VP,VMP,VD,VPE,VDE> getPointAccess();
        /**
         * Returns a List of points, which all must be projected by the associated
         * {@link PointAccess}.
         * @return a list.
         */
        @NotNull Indexable<VP> getPoints();
    }

    /**
     * Creates a view of the given points transformed into 3D.
     *
     * @param points the list of points
     * @param trafo the transformation applied to the points
     * @return a view which delegates the point list request
     */
    public abstract @NotNull Combi<?,?,?,IPoint3D,IVector3D> view3D (final @NotNull Indexable<? extends P> points, final @NotNull Transformation3D trafo);

    // --------------------------------------------------------------------------------
    // Conversion between PointAccesses
    // --------------------------------------------------------------------------------

    /**
     * Converts the given point to the local representation.
     *
     * @param coordinates the point-coordinates in some representations
     * @return the point-coordinates in the local representation
     */
    public abstract @NotNull P from(@NotNull Coordinates coordinates);

    /**
     * <p>Returns a 3D point, which is the 3D representation of the given local point.</p>
     * <p>This representation may be an underprojection, if the local
     * representation is homogeneous.</p>
     *
     * @param p the point-coordinates in the local representation
     * @return the point-coordinates in the 3D representation
     */
    public abstract @NotNull IPoint3D toPoint3D(@NotNull P p);

    /**
     * <p>Returns a 2D point, which is the 2D representation of the given local point.</p>
     * <p>This representation may be an underprojection, if the local
     * representation is homogeneous.</p>
     *
     * @param p the point-coordinates in the local representation
     * @return the point-coordinates in the 2D representation
     */
    public abstract @NotNull IPoint2D toPoint2D(@NotNull P p);

    /**
     * Converts the given local point to a homogeneous 3D point, which uses
     * the same values in x, y and z.
     * @param p the point in the local representation.
     * @return the point in homogeneous 3D.
     */
    public abstract @NotNull IHomCoords3D toHom3D (@NotNull P p);

    /**
     * Converts the given local point to a homogeneous mutable 3D point, which uses
     * the same values in x, y and z.
     * @param p the point in the local representation.
     * @return the point in homogeneous 3D.
     */
    public abstract @NotNull HomCoords3D toMutableHom3D (@NotNull P p);

    /**
     * Each access returns an invalid marker value of its own Euclidean type rather than null.
     */
    public abstract @NotNull PE invalidEuclideanPoint();
    public abstract @NotNull DE invalidEuclideanDerivative();

    // --------------------------------------------------------------------------------
    // Management of bounds
    // --------------------------------------------------------------------------------

    /**
     * Adds the given point to the given {@link VariableBounds2D}, taking the
     * specific representation and the implications (e.g. perspective divide)
     * into account.
     * @param bounds the bounds which are to be enlarged (if necessary)
     * @param point the point to be incoprorated into the bounds
     */
    public abstract void addToBounds (@NotNull VariableBounds2D bounds, @NotNull P point);

    /**
     * Adds the given point to the given {@link VariableBounds3D}, taking the
     * specific representation and the implications (e.g. perspective divide)
     * into account.
     * @param bounds the bounds which are to be enlarged (if necessary)
     * @param point the point to be incoprorated into the bounds
     */
    public abstract void addToBounds (@NotNull VariableBounds3D bounds, @NotNull P point);

    // --------------------------------------------------------------------------------
    // Low-cost Operations for points with raw data
    // --------------------------------------------------------------------------------

    /**
     * Computes {@code target += source}.
     * @param source the point, which remains unmodified.
     * @param target the point to be modified
     */
    public abstract void directAdd (@NotNull MP target, @NotNull MP source);

    /**
     * Computes {@code target -= source}.
     * @param source the point, which remains unmodified.
     * @param target the point to be modified
     */
    public abstract void directSubtract (@NotNull MP target, @NotNull MP source);

    /**
     * Computes {@code target += factor*source}.
     * @param source the point, which remains unmodified.
     * @param target the point to be modified
     * @param factor the factor applied to the source
     */
    public abstract void directAddMultiplied (@NotNull MP target, @NotNull MP source, double factor);

    /**
     * Computes {@code target += factor*source}.
     * @param source the point, which remains unmodified.
     * @param target the point to be modified
     * @param factor the factor applied to the source
     */
    public abstract void directAddMultiplied (@NotNull MP target, @NotNull P source, double factor);

    /**
     * Scales the point {@code target} by {@code factor} and adds the values of {@code other}.
     * @param target the point which is modified in place
     * @param factor the factor by which {@code target} is multiplied
     * @param other a point which is added
     */
    public abstract void directScaleAdd (@NotNull MP target, double factor, @NotNull P other);

    /**
     * Scales the point {@code target} by {@code factor} and adds the values of {@code other}.
     * @param target the point which is modified in place
     * @param factor the factor by which {@code target} is multiplied
     * @param other a point which is added
     */
    public abstract void directScaleAdd (@NotNull MP target, double factor, @NotNull MP other);

    /**
     * Multiplies the {@code target} by the given {@code factor}.
     * @param target the point which is to be multiplied
     * @param factor the factor by which {@code target} is multiplied
     */
    public abstract void directMult (@NotNull MP target, double factor);

    /**
     * Divides the {@code target} by the given {@code divisor}.
     * @param target the point which is to be divided
     * @param divisor the divisor by which {@code target} is divided
     */
    public void directDivide (@NotNull MP target, double divisor) {
        // Division is carried out as multiplication by the reciprocal. A divisor of 0 yields
        // infinite or NaN coordinates rather than an exception.
        directMult(target, 1.0/divisor);
    }

    // --------------------------------------------------------------------------------
    // Bezier response
    // --------------------------------------------------------------------------------

    /**
     * Creates a bezier segment with the given points.
     *
     * @param points the points in the given representation
     * @return the newly created bezier segment
     */
    public abstract @NotNull BezierSegment<P,MP,D,PE,DE> makeBezier(@NotNull Indexable<? extends P> points);

    // --------------------------------------------------------------------------------
    // Interface to arrays
    // --------------------------------------------------------------------------------

    /**
     * Returns a {@link Indexable} view of the given {@link Coordinates} array.
     * @param points the array to be viewed
     * @return the view
     */
    @SuppressWarnings("WeakerAccess")
	public abstract @NotNull Indexable<P> pointView(@NotNull MP[] points);

    // --------------------------------------------------------------------------------
    // Interface to XML
    // --------------------------------------------------------------------------------

    /**
     * Creates a simple "p" tag INSIDE an opened element.
     * Its attributes contain all coordinates.
     *
     * @param xw the xml writer
     * @param p the point to be encoded as XML
     */
    public abstract void pointToXML(final @NotNull SimpleXmlWriter xw, final @NotNull P p);

    /**
     * Parses the given XML element as a point in its local representation.
     * The element must be a "p" element with the coordinates as attributes.
     *
     * @param element the DOM element to be parsed
     * @return the point represented in the local representation
     * @throws SAXException iff the element cannot be parsed.
     */
    public abstract @NotNull P xmlToPoint(final @NotNull Element element) throws SAXException;

    // --------------------------------------------------------------------------------
    // ControlPolygon functions
    // ---- dispatched to the NURBS-dependent sub functions
    // --------------------------------------------------------------------------------

    /**
     * Creates a control polygon from the given points.
     *
     * @param points - the points of the control polygon
     * @return the polygon
     */
    public abstract @NotNull ControlPolygon<P, MP, D, PE, DE> makeControlPolygon(@NotNull Indexable<? extends Coordinates> points);

    /**
     * Creates a control mesh from the given points.
     *
     * @param width the horizontal size of the mesh
     * @param points the points of the control mesh
     * @return the mesh
     */
    public abstract @NotNull ControlMesh<P, MP, D> makeControlMesh(@NotNull Indexable<? extends Coordinates> points, int width);

    // --------------------------------------------------------------------------------
    // Conversion from 3D ("rational") to 2D ("flat") curves
    // --------------------------------------------------------------------------------

    /**
     * Converts a 3D polygon with a given 3D PointAccess into a 2D polygon and the corresponding PointAccess
     * @param pol the 3D (or at least (x,y,z)-based) polygon
     * @return the corresponding 2D polygon
     */
    public abstract @NotNull ControlPolygon<?,?,?,IPoint2D,IVector2D> flatten(@NotNull ControlPolygon<P,MP,D,PE,DE> pol);

	
	// ==================== the four implementations ====================

	/**
	 * PointAccess for rational 2D points.
	 */
	public static final PointAccess<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> RATIONAL_2D = new PointAccess<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D>() {
	
			@Override
			public String toString() {
				return "rational 2D";
			}
	
			@Override
			public boolean isRational() {
				return true;
			}
	
			@Override
			public boolean isFlat() {
				return true;
			}
	
	
			@Override
			public @NotNull Indexable<Coordinate> getNonRationalCoordinates() {
				return NORMAL_COORDS_X_Y;
			}
	
	        @Override
	        public @NotNull Indexable<Coordinate> getAllCoordinates() {
	            return RATIONAL_COORDS_X_Y;
	        }
	
	        @Override
	        public int getDimensionality() {
	            return 2;
	        }
	
	        @Override
	        public int getNumberOfCoordinates() {
	            return 3;
	        }
	
	        // The shared zero constant must not be mutated. It has w equal to 0, so it is a
	        // vector, not a point.
	        @Override
			public @NotNull IHomCoords2D getDefault() {
				return IHomCoords2D.ZERO_VECTOR;
			}
	
			@Override
			public IHomCoords2D copyPoint (@NotNull IHomCoords2D p) {
				return p.getCopy();
			}
	
			@Override
			public @NotNull HomCoords2D makeMutablePoint() {
				return new HomCoords2D(0,0,0);
			}
	
			@Override
			public @NotNull HomCoords2D toMutable(@NotNull IHomCoords2D p) {
				return new HomCoords2D(p);
			}
	
			@Override
			public @NotNull IHomCoords2D toElement(final @NotNull HomCoords2D p) {
				return p.getCopy();
			}
	
			@Override
			public @NotNull IHomCoords2D toDerivative(@NotNull HomCoords2D a) {
				return a.getCopy();
			}
	
			@Override
			public @NotNull IHomCoords2D zeroDerivative() {
				return IHomCoords2D.ZERO_VECTOR;
			}
	
			@Override
			public @NotNull IHomCoords2D addDerivatives(@NotNull IHomCoords2D d1, @NotNull IHomCoords2D d2) {
				return d1.plus(d2);
			}
	
			@Override
			public @NotNull IHomCoords2D multDerivative(@NotNull IHomCoords2D d, double s) {
				return d.mult(s);
			}
	
			@Override
			public @NotNull HomCoords2D[] makeMutPointArray(int length) {
				return new HomCoords2D[length];
			}
	
			@Override
			public @NotNull IHomCoords2D[] makePointArray(int length) {
				return new IHomCoords2D[length];
			}
	
			// data needs at least three entries, in the order x, y, w. Fewer entries throw
			// ArrayIndexOutOfBoundsException.
			@Override
			public @NotNull IHomCoords2D makePoint(double... data) {
				return new ImmutableHomCoords2D(data[0], data[1], data[2]);
			}
	
			@Override
			public @NotNull HomCoords2D[][] makePointArray2D(int size1, int size2) {
				return new HomCoords2D[size1][size2];
			}
	
			@Override
			public void nullify(@NotNull HomCoords2D mp) {
				// The zero state includes w equal to 0, so a nullified point counts as a direction
				// until something is added to it.
				mp.x = mp.y = mp.w = 0;
			}
	
			@Override
			public double distSquared (@NotNull IHomCoords2D p1, @NotNull IHomCoords2D p2) {
				// Distance is measured between the projected Euclidean points, not the raw
				// homogeneous ones. The second point is only projected once the first has proved
				// sane.
				final IPoint2D d1Projected = p1.toPoint2D();
				if (d1Projected.isSane()) {
					final IPoint2D d2Projected = p2.toPoint2D();
					if (d2Projected.isSane()) {
						return IVector2D.lengthSquared(
								d2Projected.getX()-d1Projected.getX(),
								d2Projected.getY()-d1Projected.getY());
					}
				}
				// NaN signals that either point could not be projected, for example because its w
				// is zero. Comparisons with NaN are always false, so callers must test for it
				// explicitly.
				return Double.NaN;
			}
	
			@Override
			public double distSquaredEuclid (@NotNull IPoint2D p1, @NotNull IPoint2D p2) {
				return NON_RATIONAL_2D.distSquared(p1, p2);
			}
	
			@Override
			public double deviationSquared (@NotNull IHomCoords2D a, @NotNull IHomCoords2D b, @NotNull IHomCoords2D c) {
				// All three points are projected before the non-rational formula is applied, so
				// the deviation is measured in Euclidean space.
				final IPoint2D aa = a.toPoint2D();
				final IPoint2D bb = b.toPoint2D();
				final IPoint2D cc = c.toPoint2D();
				return NON_RATIONAL_2D.deviationSquared(aa, bb, cc);
			}
	
			@Override
			public @NotNull IPoint2D toEuclid(@NotNull IHomCoords2D p) {
				return p.toPoint2D();
			}
	
			@Override
			public @NotNull IVector2D deltaEuclid(@NotNull IPoint2D p1, @NotNull IPoint2D p2) {
				return NON_RATIONAL_2D.deltaEuclid(p1, p2);
			}
	
			@Override
			public double dotEuclid(@NotNull IVector2D d1, @NotNull IVector2D d2) {
				return NON_RATIONAL_2D.dotEuclid(d1, d2);
			}
	
			@Override
			public @NotNull IVector2D normalizedEuclid(@NotNull IVector2D d) {
				return NON_RATIONAL_2D.normalizedEuclid(d);
			}
	
			// Interpolating the raw homogeneous coordinates, w included, is what a rational curve
			// needs. This is not the same as the midpoint of the projected points when the weights
			// differ.
			@Override
			public @NotNull IHomCoords2D mid (@NotNull IHomCoords2D p1, @NotNull IHomCoords2D p2) {
				return new ImmutableHomCoords2D(
						0.5*(p1.getX()+p2.getX()),
						0.5*(p1.getY()+p2.getY()),
						0.5*(p1.getW()+p2.getW()));
			}
	
			// Every coordinate including w is blended linearly. alpha 0 yields a, alpha 1 yields
			// b, and values outside [0,1] extrapolate.
			@Override
			public @NotNull IHomCoords2D getParametricLinePoint (double alpha, @NotNull IHomCoords2D a, @NotNull IHomCoords2D b) {
				double ap = 1-alpha;
				return new ImmutableHomCoords2D(
						ap*a.getX()+alpha*b.getX(),
						ap*a.getY()+alpha*b.getY(),
						ap*a.getW()+alpha*b.getW());
			}

			// The flat homogeneous point is lifted to 3D for the transformation and dropped back
			// to 2D afterwards, so any resulting z is lost.
			@Override
			public @NotNull IHomCoords2D getTransformedPoint (@NotNull Transformation3D trafo, @NotNull IHomCoords2D p) {
				return trafo.mult(p.as3D()).as2D();
			}

			@Override
			public @NotNull IHomCoords2D getTransformedDerivative (@NotNull Transformation3D trafo, @NotNull IHomCoords2D d) {
				return trafo.mult(d.as3D()).as2D();
			}

			@Override
			public IPoint3D getTransformedEuclidPoint (@NotNull Transformation3D trafo, @NotNull IPoint2D p) {
				return trafo.mult(p);
			}

			@Override
			public IVector3D getTransformedEuclidVector (@NotNull Transformation3D trafo, @NotNull IVector2D d) {
				return trafo.mult(d);
			}

			@Override
			public @NotNull IHomCoords3D getProjectedPoint3D (@NotNull Transformation3D trafo, @NotNull IHomCoords2D p) {
				return trafo.mult(p.as3D());
			}

			@Override
			public @NotNull IHomCoords3D getProjectedDerivative3D (@NotNull Transformation3D trafo, @NotNull IHomCoords2D d) {
				return trafo.mult(d.as3D());
			}

			@Override
			public @NotNull IHomCoords2D getTransformedPoint (@NotNull Transformation2D trafo, @NotNull IHomCoords2D p) {
				return trafo.mult(p);
			}

			@Override
			public @NotNull IHomCoords2D getTransformedDerivative (@NotNull Transformation2D trafo, @NotNull IHomCoords2D d) {
				return trafo.mult(d);
			}

			@Override
			public @NotNull HomCoords2D transform (@NotNull Transformation3D trafo, HomCoords2D p) {
				// The new value is computed first, because it is derived from p, and only then
				// copied back into p.
				p.setFrom(getTransformedPoint(trafo, p));
				return p;
			}

			@Override
			public @NotNull HomCoords2D transform (@NotNull Transformation2D trafo, HomCoords2D p) {
				trafo.transform(p);
				return p;
			}
	
			// A flat access has no further 2D counterpart, so null is returned.
			@Override
			public @Nullable PointAccess<?, ?, ?, IPoint2D, IVector2D> to2D() {
				// Returns null because this access is already 2D. The abstract doc links the
				// rational 3D access to this one.
				return null;
			}
	
			@Override
			public @NotNull IHomCoords2D from(@NotNull Coordinates p) {
				return new ImmutableHomCoords2D(p);
			}

	        // The returned view recomputes the transformed points on each access and stores no
	        // copies. The points are treated as rational 3D.
	        @Override
	        public @NotNull Combi<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> view3D (final @NotNull Indexable<? extends IHomCoords2D> points, final @NotNull Transformation3D trafo) {
	            return new Combi<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D>() {
	                @Override
	                public @NotNull PointAccess<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> getPointAccess() {
	                    return RATIONAL_3D;
	                }

	                @Override
	                public @NotNull Indexable<IHomCoords3D> getPoints() {
	                    // A Transformation3D applied to 2D homogeneous points produces 3D
	                    // homogeneous coordinates.
	                    return points.view(trafo::mult);
	                }
	            };
	        }

	        @Override
			public @NotNull IPoint3D toPoint3D(@NotNull IHomCoords2D p) {
				return toPoint2D(p).as3D();
			}
	
			@Override
			public @NotNull IPoint2D toPoint2D(@NotNull IHomCoords2D p) {
				// A homogeneous point with w equal to zero is a direction, not a location. It maps
				// to IPoint2D.INVALID rather than to an infinite or NaN point.
				return p.isVector() ? IPoint2D.INVALID
						: p.toPoint2D();
			}
	
	        @Override
	        public @NotNull IPoint2D projectPoint (@NotNull IHomCoords2D p) {
	            return p.toPoint2D();
	        }

	        // Only x and y are kept, and w is simply dropped, so no division takes place. This is
	        // unlike projectPoint, which divides by w.
	        @Override
	        public @NotNull IVector2D projectDerivative (@NotNull IHomCoords2D d) {
	            // take the raw x and y, ignoring w
	            return new ImmutableVector2D(d.getX(), d.getY());
	        }


	        // Lifting to 3D uses a copy, so the result does not share state with the caller's
	        // point.
	        @Override
			public @NotNull IHomCoords3D toHom3D(@NotNull IHomCoords2D p) {
				return p.getCopy().as3D();
			}
	
	
			@Override
			public @NotNull IPoint2D invalidEuclideanPoint () {
				return IPoint2D.INVALID;
			}
	
			@Override
			public @NotNull IVector2D invalidEuclideanDerivative () {
				return IVector2D.INVALID;
			}
	
			@Override
			public @NotNull HomCoords3D toMutableHom3D (@NotNull IHomCoords2D p) {
				return new HomCoords3D(p);
			}

			@Override
			public void addToBounds (final @NotNull VariableBounds2D bounds, final @NotNull IHomCoords2D p) {
				// Directions (isVector) are skipped entirely, so the bounds only grow by real,
				// finite locations. Other points are divided by w first. Example: (4, 6, w=2) adds
				// (2, 3).
				if (!p.isVector()) {
					// w is nonzero here because vectors are filtered out above.
					final double invW = 1./p.getW();
					bounds.add(p.getX()*invW, p.getY()*invW);
				}
			}

			@Override
			public void addToBounds (final @NotNull VariableBounds3D bounds, final @NotNull IHomCoords2D p) {
				// As in the 2D overload, directions are skipped. The flat point enters the 3D
				// bounds with z fixed at 0.
				if (!p.isVector()) {
					final double invW = 1./p.getW();
					bounds.add(p.getX()*invW, p.getY()*invW, 0);
				}
			}

			@Override
			public void directAdd (@NotNull HomCoords2D target, @NotNull HomCoords2D source) {
				target.add(source);
			}

			@Override
			public void directSubtract (@NotNull HomCoords2D target, @NotNull HomCoords2D source) {
				target.sub(source);
			}

			// Every component, including w, is scaled by factor before it is added.
			@Override
			public void directAddMultiplied (@NotNull HomCoords2D target, @NotNull HomCoords2D source, double factor) {
				target.add(factor*source.x, factor*source.y, factor*source.w);
			}

			@Override
			public void directAddMultiplied (@NotNull HomCoords2D target, @NotNull IHomCoords2D source, double factor) {
				target.add(factor*source.getX(), factor*source.getY(), factor*source.getW());
			}

			@Override
			public void directScaleAdd (@NotNull HomCoords2D target, double factor, @NotNull IHomCoords2D source) {
				// The order matters: target is scaled first and only then is source added.
				// Example: target=(1,1,1), factor 2, source (1,0,0) gives (3,2,2).
				target.multBy(factor);
				target.add(source);
			}

			@Override
			public void directScaleAdd (@NotNull HomCoords2D target, double factor, @NotNull HomCoords2D source) {
				target.multBy(factor);
				target.add(source);
			}

			@Override
			public void directMult (@NotNull HomCoords2D target, double factor) {
				target.multBy(factor);
			}

			@Override
			public @NotNull BezierSegment<IHomCoords2D,HomCoords2D,IHomCoords2D,IPoint2D,IVector2D> makeBezier(final @NotNull Indexable<? extends IHomCoords2D> points) {
				return new RationalBezierSegment2D(points);
			}

			@Override
			public @NotNull Indexable<IHomCoords2D> pointView(final @NotNull HomCoords2D[] points) {
				return Indexable.viewArray(points);
			}

			@Override
			public void pointToXML (final @NotNull SimpleXmlWriter xw, final @NotNull IHomCoords2D p) {
				// The attribute names written here must match the names read back in xmlToPoint.
				xw.element(XML_TAG_POINT,
						XML_ATTR_X, p.getX(),
						XML_ATTR_Y, p.getY(),
						XML_ATTR_W, p.getW());
			}

			@Override
			public @NotNull IHomCoords2D xmlToPoint (final @NotNull Element element) throws SAXException {
				// Parsing requires x, y and w. A missing or non-numeric attribute is reported as a
				// SAXException by the XML helper.
				return new ImmutableHomCoords2D(
						XmlTool.getDoubleValue(element, XML_ATTR_X),
						XmlTool.getDoubleValue(element, XML_ATTR_Y),
						XmlTool.getDoubleValue(element, XML_ATTR_W));
			}

			@Override
			public @NotNull ControlPolygon<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> makeControlPolygon (@NotNull Indexable<? extends Coordinates> points) {
				// The input points are viewed as rational 2D. No copy is made, so the polygon
				// stays tied to the source indexable.
				return new  ImmutableControlPolygon<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D>(this, points.view(IHomCoords2D::view));
			}

			// Meshes are only supported by the 3D accesses, so both flat accesses reject them.
			@Override
			public @NotNull ControlMesh<IHomCoords2D, HomCoords2D, IHomCoords2D> makeControlMesh(@NotNull Indexable<? extends Coordinates> points, int width) {
				throw new UnsupportedOperationException("Control meshs require 3D points!");
			}

			// A flat polygon is already 2D and is returned as it is.
			@Override
			public @NotNull ControlPolygon<?,?,?,IPoint2D,IVector2D> flatten(@NotNull ControlPolygon<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> pol) {
				return pol;
			}
		};
		
	
	public static final PointAccess<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> RATIONAL_3D = new PointAccess<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D>() {
		
		@Override public String toString() { return "rational 3D"; }
		
		@Override
		public boolean isRational() {
			return true;
		}

		@Override 
		public boolean isFlat() {
			return false;
		}


		@Override
		public @NotNull Indexable<Coordinate> getNonRationalCoordinates() {
			return NORMAL_COORDS_X_Y_Z;
		}

        @Override
        public @NotNull Indexable<Coordinate> getAllCoordinates() {
            return RATIONAL_COORDS_X_Y_Z;
        }

        @Override
        public int getDimensionality() {
            return 3;
        }

        @Override
        public int getNumberOfCoordinates() {
            return 4;
        }


        // The shared constant has w equal to 0, so toPoint3D on it yields INVALID.
        @Override
		public @NotNull IHomCoords3D getDefault() {
			return IHomCoords3D.ZERO_VECTOR;
		}

		@Override
		public IHomCoords3D copyPoint (@NotNull IHomCoords3D p) {
			return p.getCopy();
		}

		@Override
		public @NotNull HomCoords3D makeMutablePoint() {
			return new HomCoords3D();
		}

		@Override
		public @NotNull HomCoords3D toMutable(@NotNull IHomCoords3D p) {
			return new HomCoords3D(p);
		}

		@Override
		public @NotNull IHomCoords3D toElement(final @NotNull HomCoords3D p) {
			return p.getCopy();
		}

		@Override
		public @NotNull IHomCoords3D toDerivative(@NotNull HomCoords3D a) {
			return a.getCopy();
		}

		@Override
		public @NotNull IHomCoords3D zeroDerivative() {
			return IHomCoords3D.ZERO_VECTOR;
		}

		@Override
		public @NotNull IHomCoords3D addDerivatives(@NotNull IHomCoords3D d1, @NotNull IHomCoords3D d2) {
			return d1.plus(d2);
		}

		@Override
		public @NotNull IHomCoords3D multDerivative(@NotNull IHomCoords3D d, double s) {
			return d.mult(s);
		}

		@Override
		public @NotNull HomCoords3D[] makeMutPointArray(int length) {
			return new HomCoords3D[length];
		}

		@Override
		public @NotNull IHomCoords3D[] makePointArray(int length) {
			return new IHomCoords3D[length];
		}

		@Override
		public @NotNull IHomCoords3D makePoint(double... data) {
            // data needs at least four entries, in the order x, y, z, w.
            return new ImmutableHomCoords3D(data[0], data[1], data[2], data[3]);
		}

		@Override
		public @NotNull HomCoords3D[][] makePointArray2D(int size1, int size2) {
			return new HomCoords3D[size1][size2];
		}

		@Override
		public void nullify(@NotNull HomCoords3D mp) {
			// All four components are cleared, w included.
			mp.x = mp.y = mp.z = mp.w = 0;
		}

		@Override
		public double distSquared (@NotNull IHomCoords3D p1, @NotNull IHomCoords3D p2) {
			// Same order as the 2D variant. Project, check sanity, then measure, so a point at
			// infinity yields NaN rather than a huge finite value.
			final IPoint3D d1Projected = p1.toPoint3D();
			if (d1Projected.isSane()) {
				final IPoint3D d2Projected = p2.toPoint3D();
				if (d2Projected.isSane()) {
					return IVector3D.lengthSquared(
							d2Projected.getX()-d1Projected.getX(),
							d2Projected.getY()-d1Projected.getY(),
							d2Projected.getZ()-d1Projected.getZ());
				}
			}
			return Double.NaN;
		}

		@Override
		public double distSquaredEuclid (@NotNull IPoint3D p1, @NotNull IPoint3D p2) {
			return NON_RATIONAL_3D.distSquared(p1, p2);
		}

		@Override
		public double deviationSquared (@NotNull IHomCoords3D a, @NotNull IHomCoords3D b, @NotNull IHomCoords3D c) {
			final IPoint3D aa = a.toPoint3D();
			final IPoint3D bb = b.toPoint3D();
			final IPoint3D cc = c.toPoint3D();
			return NON_RATIONAL_3D.deviationSquared(aa, bb, cc);
		}

		@Override
		public @NotNull IPoint3D toEuclid(@NotNull IHomCoords3D p) {
			return p.toPoint3D();
		}

		@Override
		public @NotNull IVector3D deltaEuclid(@NotNull IPoint3D p1, @NotNull IPoint3D p2) {
			return NON_RATIONAL_3D.deltaEuclid(p1, p2);
		}

		@Override
		public double dotEuclid(@NotNull IVector3D d1, @NotNull IVector3D d2) {
			return NON_RATIONAL_3D.dotEuclid(d1, d2);
		}

		@Override
		public @NotNull IVector3D normalizedEuclid(@NotNull IVector3D d) {
			return NON_RATIONAL_3D.normalizedEuclid(d);
		}

		@Override
		public @NotNull IHomCoords3D mid (@NotNull IHomCoords3D p1, @NotNull IHomCoords3D p2) {
			return new ImmutableHomCoords3D(
					0.5*(p1.getX()+p2.getX()),
					0.5*(p1.getY()+p2.getY()),
					0.5*(p1.getZ()+p2.getZ()),
					0.5*(p1.getW()+p2.getW()));
		}

		@Override
		public @NotNull IHomCoords3D getParametricLinePoint (double alpha, @NotNull IHomCoords3D a, @NotNull IHomCoords3D b) {
			double ap = 1-alpha;
			return new ImmutableHomCoords3D(
					ap*a.getX()+alpha*b.getX(),
					ap*a.getY()+alpha*b.getY(),
					ap*a.getZ()+alpha*b.getZ(),
					ap*a.getW()+alpha*b.getW());
		}

		@Override
		public @NotNull IHomCoords3D getTransformedPoint (@NotNull Transformation3D trafo, @NotNull IHomCoords3D p) {
			return trafo.mult(p);
		}

		@Override
		public @NotNull IHomCoords3D getTransformedDerivative (@NotNull Transformation3D trafo, @NotNull IHomCoords3D d) {
			return trafo.mult(d);
		}

		@Override
		public IPoint3D getTransformedEuclidPoint (@NotNull Transformation3D trafo, @NotNull IPoint3D p) {
			return trafo.mult(p);
		}

		@Override
		public IVector3D getTransformedEuclidVector (@NotNull Transformation3D trafo, @NotNull IVector3D d) {
			return trafo.mult(d);
		}


		@Override
		public @NotNull IHomCoords3D getProjectedPoint3D (@NotNull Transformation3D trafo, @NotNull IHomCoords3D p) {
			return trafo.mult(p);
		}

		@Override
		public @NotNull IHomCoords3D getProjectedDerivative3D (@NotNull Transformation3D trafo, @NotNull IHomCoords3D d) {
			return trafo.mult(d);
		}

		@Override
		public @NotNull IHomCoords3D getTransformedPoint (@NotNull Transformation2D trafo, @NotNull IHomCoords3D p) {
			// The 2D transformation acts only on x, y and w. z is carried over unchanged into the
			// result.
			return trafo.mult(p.as2D()).as3D(p.getZ());
		}

		@Override
		public @NotNull IHomCoords3D getTransformedDerivative (@NotNull Transformation2D trafo, @NotNull IHomCoords3D d) {
			// The derivative's z component passes through untouched, just as it does for points.
			return trafo.mult(d.as2D()).as3D(d.getZ());
		}

		@Override
		public @NotNull HomCoords3D transform (@NotNull Transformation3D trafo, HomCoords3D p) {
			trafo.transform(p);
			return p;
		}

		@Override
		public @NotNull HomCoords3D transform (@NotNull Transformation2D trafo, HomCoords3D p) {
			// Computes from p and then overwrites p. The in-place contract returns the same
			// instance.
			p.setFrom(getTransformedPoint(trafo, p));
			return p;
		}

		@Override
		public @NotNull PointAccess<?, ?, ?, IPoint2D, IVector2D> to2D() {
			return RATIONAL_2D;
		}

		@Override
		public @NotNull IHomCoords3D from(@NotNull Coordinates p) {
			return new ImmutableHomCoords3D(p);
		}

        @Override
        public @NotNull Combi<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> view3D (final @NotNull Indexable<? extends IHomCoords3D> points, final @NotNull Transformation3D trafo) {
            return new Combi<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D>() {
                @Override
                public @NotNull PointAccess<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> getPointAccess() {
                    return RATIONAL_3D;
                }

                @Override
                public @NotNull Indexable<IHomCoords3D> getPoints() {
                    return points.view(trafo::mult);
                }
            };
        }

		@Override
		public @NotNull IPoint3D toPoint3D(@NotNull IHomCoords3D p) {
			// Directions (w equal to 0) become IPoint3D.INVALID, so callers can detect them
			// instead of receiving infinite coordinates.
			return p.isVector() ? IPoint3D.INVALID
					: p.toPoint3D();
		}

		@Override
		public @NotNull IPoint2D toPoint2D(@NotNull IHomCoords3D p) {
			return toPoint3D(p).as2D();
		}

		@Override
		public @NotNull IPoint3D projectPoint (@NotNull IHomCoords3D p) {
			return p.toPoint3D();
		}

		// w is discarded without dividing, so the vector keeps the raw homogeneous magnitude.
		@Override
		public @NotNull IVector3D projectDerivative (@NotNull IHomCoords3D d) {
			// take the raw x, y and z, ignoring w
			return new ImmutableVector3D(d.getX(), d.getY(), d.getZ());
		}

		@Override
		public @NotNull IHomCoords3D toHom3D(@NotNull IHomCoords3D p) {
			return p.getCopy();
		}

		@Override
		public @NotNull IPoint3D invalidEuclideanPoint () {
			return IPoint3D.INVALID;
		}

		@Override
		public @NotNull IVector3D invalidEuclideanDerivative () {
			return IVector3D.INVALID;
		}

		@Override
		public @NotNull HomCoords3D toMutableHom3D (@NotNull IHomCoords3D p) {
			return new HomCoords3D(p);
		}


		@Override
		public void addToBounds (final @NotNull VariableBounds2D bounds, final @NotNull IHomCoords3D p) {
			// Points at infinity (isVector) do not enlarge the bounds. Only the projected x and y
			// of finite points are added.
			if (!p.isVector()) {
				final double invW = 1/p.getW();
				bounds.add(p.getX()*invW, p.getY()*invW);
			}
		}

		@Override
		public void addToBounds (final @NotNull VariableBounds3D bounds, final @NotNull IHomCoords3D p) {
			// Perspective divide by w before adding. Example: (2, 4, 6, w=2) enlarges the bounds
			// to include (1, 2, 3).
			if (!p.isVector()) {
				final double invW = 1/p.getW();
				bounds.add(p.getX()*invW, p.getY()*invW, p.getZ()*invW);
			}
		}

		@Override
		public void directAdd (@NotNull HomCoords3D target, @NotNull HomCoords3D source) {
			target.add(source);
		}

		@Override
		public void directSubtract (@NotNull HomCoords3D target, @NotNull HomCoords3D source) {
			target.sub(source);
		}

		@Override
		public void directAddMultiplied (@NotNull HomCoords3D target, @NotNull HomCoords3D source, double factor) {
			target.add(factor * source.x, factor*source.y, factor*source.z, factor*source.w);
		}

		@Override
		public void directAddMultiplied (@NotNull HomCoords3D target, @NotNull IHomCoords3D source, double factor) {
			target.add(factor * source.getX(), factor*source.getY(), factor*source.getZ(), factor*source.getW());
		}

		@Override
		public void directScaleAdd (@NotNull HomCoords3D target, double factor, @NotNull IHomCoords3D source) {
			target.multBy(factor);
			target.add(source);
		}

		@Override
		public void directScaleAdd (@NotNull HomCoords3D target, double factor, @NotNull HomCoords3D source) {
			target.multBy(factor);
			target.add(source);
		}

		@Override
		public void directMult (@NotNull HomCoords3D target, double factor) {
			target.multBy(factor);
		}

		@Override
		public @NotNull BezierSegment<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> makeBezier(final @NotNull Indexable<? extends IHomCoords3D> points) {
			return new RationalBezierSegment3D(points);
		}

		@Override
		public @NotNull Indexable<IHomCoords3D> pointView(final @NotNull HomCoords3D[] points) {
			return Indexable.viewArray(points);
		}

		@Override
		public void pointToXML (final @NotNull SimpleXmlWriter xw, final @NotNull IHomCoords3D p) {
			// z is written between y and w, and the reader below expects all four attributes.
			xw.element(XML_TAG_POINT,
					XML_ATTR_X, p.getX(),
					XML_ATTR_Y, p.getY(),
					XML_ATTR_Z, p.getZ(),
					XML_ATTR_W, p.getW());
		}

		@Override
		public @NotNull IHomCoords3D xmlToPoint (final @NotNull Element element) throws SAXException {
			return new ImmutableHomCoords3D(
					XmlTool.getDoubleValue(element, XML_ATTR_X),
					XmlTool.getDoubleValue(element, XML_ATTR_Y),
					XmlTool.getDoubleValue(element, XML_ATTR_Z),
					XmlTool.getDoubleValue(element, XML_ATTR_W));
		}

		@Override
		public @NotNull ControlPolygon<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> makeControlPolygon (@NotNull Indexable<? extends Coordinates> points) {
			// Points are viewed through IHomCoords3D::view and not copied.
			return new ImmutableControlPolygon<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D>(this, points.view(IHomCoords3D::view));
		}

		@Override
		public @NotNull ControlMesh<IHomCoords3D, HomCoords3D, IHomCoords3D> makeControlMesh (@NotNull Indexable<? extends Coordinates> points, int width) {
			// width tells the mesh how the flat point list is divided into rows.
			return new ImmutableControlMesh<IHomCoords3D, HomCoords3D, IHomCoords3D>(this, width, points.view(IHomCoords3D::view));
		}

		// Each homogeneous point is dropped to 2D through as2D, with w kept. The polygon is then
		// rebuilt under the rational 2D access.
		@Override
		public @NotNull ControlPolygon<?,?,?,IPoint2D,IVector2D> flatten(@NotNull ControlPolygon<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> pol) {
			return RATIONAL_2D.makeControlPolygon(pol.view(IHomCoords3D::as2D));
		}
	};
	
	public static final PointAccess<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> NON_RATIONAL_2D = new PointAccess<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D>() {
	
			@Override
			public String toString() {
				return "nonrational 2D";
			}
	
			@Override
			public boolean isRational() {
				return false;
			}
	
			@Override
			public boolean isFlat() {
				return true;
			}
	
	
			@Override
			public @NotNull Indexable<Coordinate> getNonRationalCoordinates() {
				return NORMAL_COORDS_X_Y;
			}
	
	        @Override
	        public @NotNull Indexable<Coordinate> getAllCoordinates() {
	            return NORMAL_COORDS_X_Y;
	        }
	
	        @Override
	        public int getDimensionality() {
	            return 2;
	        }
	
	        @Override
	        public int getNumberOfCoordinates() {
	            return 2;
	        }
	
	        @Override
			public @NotNull IPoint2D getDefault() {
				return IPoint2D.ZERO;
			}
	
			@Override
			public IPoint2D copyPoint (@NotNull IPoint2D p) {
				return p.getCopy();
			}
	
			@Override
			public @NotNull Point2D makeMutablePoint() {
				return new Point2D();
			}
	
			@Override
			public @NotNull Point2D toMutable(@NotNull IPoint2D p) {
				return new Point2D(p);
			}
	
			@Override
			public @NotNull IPoint2D toElement(final @NotNull Point2D p) {
				return p.getCopy();
			}
	
			@Override
			public @NotNull IVector2D toDerivative(@NotNull Point2D a) {
				return new ImmutableVector2D(a);
			}
	
			@Override
			public @NotNull IVector2D zeroDerivative() {
				return IVector2D.ZERO;
			}
	
			@Override
			public @NotNull IVector2D addDerivatives(@NotNull IVector2D d1, @NotNull IVector2D d2) {
				return d1.plus(d2);
			}
	
			@Override
			public @NotNull IVector2D multDerivative(@NotNull IVector2D d, double s) {
				return d.mult(s);
			}
	
			@Override
			public @NotNull Point2D[] makeMutPointArray(int length) {
				return new Point2D[length];
			}
	
			@Override
			public @NotNull IPoint2D[] makePointArray(int length) {
				return new IPoint2D[length];
			}
	
			@Override
			public @NotNull IPoint2D makePoint(double... data) {
				// Only the first two entries are read. Extra values are ignored.
				return new ImmutablePoint2D(data[0], data[1]);
			}
	
			@Override
			public @NotNull Point2D[][] makePointArray2D(int size1, int size2) {
				return new Point2D[size1][size2];
			}
	
			@Override
			public void nullify(@NotNull Point2D mp) {
				mp.x = mp.y = 0;
			}
	
			@Override
			public double distSquared (@NotNull IPoint2D p1, @NotNull IPoint2D p2) {
				return IVector2D.lengthSquared(
						p2.getX()-p1.getX(),
						p2.getY()-p1.getY());
			}
	
			@Override
			public double distSquaredEuclid (@NotNull IPoint2D p1, @NotNull IPoint2D p2) {
				return distSquared(p1, p2);
			}
	
			@Override
			public double deviationSquared (@NotNull IPoint2D a, @NotNull IPoint2D b, @NotNull IPoint2D c) {
				// Twice the triangle area, squared, divided by the squared base length gives the
				// squared height of b over the line through a and c. If a and c coincide, the
				// divisor is 0 and the result is infinite or NaN.
				return MathUtil.square(b.minus(a).cross(c.minus(b))) / c.minus(a).lengthSquared();
			}
	
			@Override
			public @NotNull IPoint2D toEuclid(@NotNull IPoint2D p) {
				return p;
			}
	
			@Override
			public @NotNull IVector2D deltaEuclid(@NotNull IPoint2D p1, @NotNull IPoint2D p2) {
				// Argument order matters: the result is p1 - p2, not p2 - p1.
				return p1.minus(p2);
			}
	
			@Override
			public double dotEuclid(@NotNull IVector2D d1, @NotNull IVector2D d2) {
				return d1.mult(d2);
			}
	
			@Override
			public @NotNull IVector2D normalizedEuclid(@NotNull IVector2D d) {
				return d.getNormalized();
			}
	
			@Override
			public @NotNull IPoint2D mid (@NotNull IPoint2D p1, @NotNull IPoint2D p2) {
				return GeometryTool.getCenter(p1, p2);
			}
	
			@Override
			public @NotNull IPoint2D getParametricLinePoint (double alpha, @NotNull IPoint2D a, @NotNull IPoint2D b) {
				double ap = 1-alpha;
				return new ImmutablePoint2D(
						ap*a.getX()+alpha*b.getX(),
						ap*a.getY()+alpha*b.getY());
			}

			@Override
			public @NotNull IPoint2D getTransformedPoint (@NotNull Transformation3D trafo, @NotNull IPoint2D p) {
				// The result is cut back to 2D, so a transformation that moves points out of the
				// plane loses that z offset.
				return trafo.mult(p).as2D();
			}

			@Override
			public @NotNull IVector2D getTransformedDerivative (@NotNull Transformation3D trafo, @NotNull IVector2D d) {
				return trafo.mult(d).as2D();
			}

			@Override
			public IPoint3D getTransformedEuclidPoint (@NotNull Transformation3D trafo, @NotNull IPoint2D p) {
				return trafo.mult(p);
			}

			@Override
			public IVector3D getTransformedEuclidVector (@NotNull Transformation3D trafo, @NotNull IVector2D d) {
				return trafo.mult(d);
			}

			// multH keeps the homogeneous w from the transformation, so perspective transforms are
			// not divided through here.
			@Override
			public @NotNull IHomCoords3D getProjectedPoint3D (@NotNull Transformation3D trafo, @NotNull IPoint2D p) {
				return trafo.multH(p.as3D());
			}

			@Override
			public @NotNull IHomCoords3D getProjectedDerivative3D (@NotNull Transformation3D trafo, @NotNull IVector2D d) {
				return trafo.multH(d.as3D());
			}

			@Override
			public @NotNull IPoint2D getTransformedPoint (@NotNull Transformation2D trafo, @NotNull IPoint2D p) {
				return trafo.mult(p);
			}

			@Override
			public @NotNull IVector2D getTransformedDerivative (@NotNull Transformation2D trafo, @NotNull IVector2D d) {
				return trafo.mult(d);
			}

			@Override
			public @NotNull Point2D transform (@NotNull Transformation3D trafo, Point2D p) {
				p.setFrom(getTransformedPoint(trafo, p));
				return p;
			}

			@Override
			public @NotNull Point2D transform (@NotNull Transformation2D trafo, Point2D p) {
				trafo.transform(p);
				return p;
			}

			@Override
			public @Nullable PointAccess<?, ?, ?, IPoint2D, IVector2D> to2D() {
				return null;
			}

			@Override
			public @NotNull IPoint2D from(@NotNull Coordinates p) {
				return new ImmutablePoint2D(p);
			}

	        // The transformation lifts every 2D point into 3D space, so the view uses the
	        // non-rational 3D access.
	        @Override
	        public @NotNull Combi<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> view3D (final @NotNull Indexable<? extends IPoint2D> points, final @NotNull Transformation3D trafo) {
	            return new Combi<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>() {
	                @Override
	                public @NotNull PointAccess<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> getPointAccess() {
	                    return NON_RATIONAL_3D;
	                }

	                @Override
	                public @NotNull Indexable<IPoint3D> getPoints() {
	                    return points.view(trafo::mult);
	                }
	            };
	        }

	        @Override
			public @NotNull IPoint3D toPoint3D(@NotNull IPoint2D p) {
				return p.as3D();
			}
	
			@Override
			public @NotNull IPoint2D toPoint2D(@NotNull IPoint2D p) {
				return p;
			}

	
	        @Override
	        public @NotNull IPoint2D projectPoint (@NotNull IPoint2D p) {
	            return p;
	        }

	        @Override
	        public @NotNull IVector2D projectDerivative (@NotNull IVector2D d) {
	            return d;
	        }


	        // The non-rational point becomes homogeneous, presumably with w set to 1 by the
	        // constructor, which is not shown.
	        @Override
			public @NotNull IHomCoords3D toHom3D(@NotNull IPoint2D p) {
				return new ImmutableHomCoords3D(p);
			}
	
	
			@Override
			public @NotNull IPoint2D invalidEuclideanPoint () {
				return IPoint2D.INVALID;
			}
	
			@Override
			public @NotNull IVector2D invalidEuclideanDerivative () {
				return IVector2D.INVALID;
			}
	
			@Override
			public @NotNull HomCoords3D toMutableHom3D (@NotNull IPoint2D p) {
				return new HomCoords3D(p);
			}

			@Override
			public void addToBounds (final @NotNull VariableBounds2D bounds, final @NotNull IPoint2D p) {
				bounds.add(p);
			}

			@Override
			public void addToBounds (final @NotNull VariableBounds3D bounds, final @NotNull IPoint2D p) {
				bounds.add(p);
			}

			@Override
			public void directAdd (@NotNull Point2D target, @NotNull Point2D source) {
				target.add(source);
			}

			@Override
			public void directSubtract (@NotNull Point2D target, @NotNull Point2D source) {
				target.sub(source);
			}

			@Override
			public void directAddMultiplied (@NotNull Point2D target, @NotNull Point2D source, double factor) {
				target.add(source.x*factor, source.y*factor);
			}

			@Override
			public void directAddMultiplied (@NotNull Point2D target, @NotNull IPoint2D source, double factor) {
				target.add(source.getX()*factor, source.getY()*factor);
			}

			@Override
			public void directScaleAdd (@NotNull Point2D target, double factor, @NotNull IPoint2D source) {
				// Scaling comes before adding, so source itself is not scaled.
				target.scale(factor);
				target.add(source);
			}

			@Override
			public void directScaleAdd (@NotNull Point2D target, double factor, @NotNull Point2D source) {
				target.scale(factor);
				target.add(source);
			}

			@Override
			public void directMult (@NotNull Point2D target, double factor) {
				target.scale(factor);
			}

			@Override
			public @NotNull BezierSegment<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> makeBezier(final @NotNull Indexable<? extends IPoint2D> points) {
				return new NonRationalBezierSegment2D(points);
			}

			@Override
			public @NotNull Indexable<IPoint2D> pointView(final @NotNull Point2D[] points) {
				return Indexable.viewArray(points);
			}

			@Override
			public void pointToXML (final @NotNull SimpleXmlWriter xw, final @NotNull IPoint2D p) {
				// Only x and y are written. A rational reader that looks for w will not find it.
				xw.element(XML_TAG_POINT,
						XML_ATTR_X, p.getX(),
						XML_ATTR_Y, p.getY());
			}

			@Override
			public @NotNull IPoint2D xmlToPoint (final @NotNull Element element) throws SAXException {
				return new ImmutablePoint2D(
						XmlTool.getDoubleValue(element, XML_ATTR_X),
						XmlTool.getDoubleValue(element, XML_ATTR_Y));
			}

			@Override
			public @NotNull ControlPolygon<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> makeControlPolygon (@NotNull Indexable<? extends Coordinates> points) {
				return new  ImmutableControlPolygon<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D>(this, points.view(IPoint2D::view));
			}

			@Override
			public @NotNull ControlMesh<IPoint2D, Point2D, IVector2D> makeControlMesh (@NotNull Indexable<? extends Coordinates> points, int width) {
				throw new UnsupportedOperationException("Control meshs require 3D points!");
			}

			@Override
			public @NotNull ControlPolygon<?,?,?,IPoint2D,IVector2D> flatten(@NotNull ControlPolygon<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> pol) {
				return pol;
			}
	};


			
	public static final PointAccess<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> NON_RATIONAL_3D = new PointAccess<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>() {
		
		@Override public String toString() { return "nonrational 3D"; }
		
		@Override
		public boolean isRational() {
			return false;
		}

		@Override 
		public boolean isFlat() {
			return false;
		}


		@Override
		public @NotNull Indexable<Coordinate> getNonRationalCoordinates() {
			return NORMAL_COORDS_X_Y_Z;
		}

        @Override
        public @NotNull Indexable<Coordinate> getAllCoordinates() {
            return NORMAL_COORDS_X_Y_Z;
        }

        @Override
        public int getDimensionality() {
            return 3;
        }

        @Override
        public int getNumberOfCoordinates() {
            return 3;
        }

        @Override
		public @NotNull IPoint3D getDefault() {
			return IPoint3D.ZERO;
		}

		@Override
		public IPoint3D copyPoint (@NotNull IPoint3D p) {
			return p.getCopy();
		}

		@Override
		public @NotNull Point3D makeMutablePoint() {
			return new Point3D();
		}

		@Override
		public @NotNull Point3D toMutable(@NotNull IPoint3D p) {
			return new Point3D(p);
		}

		@Override
		public @NotNull IPoint3D toElement(final @NotNull Point3D p) {
			return p.getCopy();
		}

		@Override
		public @NotNull IVector3D toDerivative(@NotNull Point3D a) {
			return new ImmutableVector3D(a);
		}

		@Override
		public @NotNull IVector3D zeroDerivative() {
			return IVector3D.ZERO;
		}

		@Override
		public @NotNull IVector3D addDerivatives(@NotNull IVector3D d1, @NotNull IVector3D d2) {
			return d1.plus(d2);
		}

		@Override
		public @NotNull IVector3D multDerivative(@NotNull IVector3D d, double s) {
			return d.mult(s);
		}

		@Override
		public @NotNull Point3D[] makeMutPointArray(int length) {
			return new Point3D[length];
		}

		@Override
		public @NotNull IPoint3D[] makePointArray(int length) {
			return new IPoint3D[length];
		}

		@Override
		public @NotNull IPoint3D makePoint(double... data) {
			// At least three values are required.
			return new ImmutablePoint3D(data[0], data[1], data[2]);
		}

		@Override
		public @NotNull Point3D[][] makePointArray2D(int size1, int size2) {
			return new Point3D[size1][size2];
		}

		@Override
		public void nullify(@NotNull Point3D mp) {
			mp.x = mp.y = mp.z = 0;
		}

		@Override
		public double distSquared (@NotNull IPoint3D p1, @NotNull IPoint3D p2) {
			return IVector3D.lengthSquared(
					p2.getX()-p1.getX(),
					p2.getY()-p1.getY(),
					p2.getZ()-p1.getZ());
		}

		@Override
		public double distSquaredEuclid (@NotNull IPoint3D p1, @NotNull IPoint3D p2) {
			return distSquared(p1, p2);
		}

		@Override
		public double deviationSquared (@NotNull IPoint3D a, @NotNull IPoint3D b, @NotNull IPoint3D c) {
			// Same formula with the cross product's squared length. Example: a=(0,0,0), b=(1,1,0),
			// c=(2,0,0) gives 4/4 = 1, the squared distance of b from the x axis.
			return b.minus(a).cross(c.minus(b)).lengthSquared() / c.minus(a).lengthSquared();
		}

		@Override
		public @NotNull IPoint3D toEuclid(@NotNull IPoint3D p) {
			return p;
		}

		@Override
		public @NotNull IVector3D deltaEuclid(@NotNull IPoint3D p1, @NotNull IPoint3D p2) {
			return p1.minus(p2);
		}

		@Override
		public double dotEuclid(@NotNull IVector3D d1, @NotNull IVector3D d2) {
			return d1.mult(d2);
		}

		@Override
		public @NotNull IVector3D normalizedEuclid(@NotNull IVector3D d) {
			return d.getNormalized();
		}

		@Override
		public @NotNull IPoint3D mid (@NotNull IPoint3D p1, @NotNull IPoint3D p2) {
			return GeometryTool.getCenter(p1, p2);
		}

		@Override
		public @NotNull IPoint3D getParametricLinePoint (double alpha, @NotNull IPoint3D a, @NotNull IPoint3D b) {
			double ap = 1-alpha;
			return new ImmutablePoint3D(
					ap*a.getX()+alpha*b.getX(),
					ap*a.getY()+alpha*b.getY(),
					ap*a.getZ()+alpha*b.getZ());
		}

		@Override
		public @NotNull IPoint3D getTransformedPoint (@NotNull Transformation3D trafo, @NotNull IPoint3D p) {
			return trafo.mult(p);
		}

		@Override
		public @NotNull IVector3D getTransformedDerivative (@NotNull Transformation3D trafo, @NotNull IVector3D d) {
			return trafo.mult(d);
		}

		@Override
		public IPoint3D getTransformedEuclidPoint (@NotNull Transformation3D trafo, @NotNull IPoint3D p) {
			return trafo.mult(p);
		}

		@Override
		public IVector3D getTransformedEuclidVector (@NotNull Transformation3D trafo, @NotNull IVector3D d) {
			return trafo.mult(d);
		}


		@Override
		public @NotNull IHomCoords3D getProjectedPoint3D (@NotNull Transformation3D trafo, @NotNull IPoint3D p) {
			return trafo.multH(p);
		}

		@Override
		public @NotNull IHomCoords3D getProjectedDerivative3D (@NotNull Transformation3D trafo, @NotNull IVector3D d) {
			return trafo.multH(d);
		}

		@Override
		public @NotNull IPoint3D getTransformedPoint (@NotNull Transformation2D trafo, @NotNull IPoint3D p) {
			// A planar transformation keeps z as it was, so 3D points are moved only within their
			// own z level.
			return trafo.mult(p.as2D()).as3D(p.getZ());
		}

		@Override
		public @NotNull IVector3D getTransformedDerivative (@NotNull Transformation2D trafo, @NotNull IVector3D d) {
			return trafo.mult(d.as2D()).as3D(d.getZ());
		}

		@Override
		public @NotNull Point3D transform (@NotNull Transformation3D trafo, Point3D p) {
			trafo.transform(p);
			return p;
		}

		@Override
		public @NotNull Point3D transform (@NotNull Transformation2D trafo, Point3D p) {
			p.setFrom(getTransformedPoint(trafo, p));
			return p;
		}

		@Override
		public @Nullable PointAccess<?, ?, ?, IPoint2D, IVector2D> to2D() {
			return NON_RATIONAL_2D;
		}

        @Override
        public @NotNull Combi<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> view3D (final @NotNull Indexable<? extends IPoint3D> points, final @NotNull Transformation3D trafo) {
            return new Combi<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>() {
                @Override
                public @NotNull PointAccess<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> getPointAccess() {
                    return NON_RATIONAL_3D;
                }

                @Override
                public @NotNull Indexable<IPoint3D> getPoints() {
                    return points.view(trafo::mult);
                }
            };
        }

		// Accepts any coordinates and divides x, y and z by W when W is nonzero, so a homogeneous
		// input becomes its Euclidean point. Example: (2, 4, 6, w=2) gives (1, 2, 3). A W of
		// exactly 0 leaves the scale at 1, so a direction vector is taken over raw instead of
		// failing on division by zero.
		@Override
		public @NotNull IPoint3D from(@NotNull Coordinates p) {
			double w = p.get(Coordinate.W);
			// A scale of 1 when w is 0 keeps the result finite. Any other w, including negative
			// ones, divides through.
			double alpha = w != 0
					? 1./w
					: 1;
			return new ImmutablePoint3D(
					p.get(Coordinate.X)*alpha,
					p.get(Coordinate.Y)*alpha,
					p.get(Coordinate.Z)*alpha);
		}

		@Override
		public @NotNull IPoint3D toPoint3D(@NotNull IPoint3D p) {
			return p;
		}

		@Override
		public @NotNull IPoint2D toPoint2D(@NotNull IPoint3D p) {
			return p.as2D();
		}

		@Override
		public @NotNull IPoint3D projectPoint (@NotNull IPoint3D p) {
			return p;
		}

		@Override
		public @NotNull IVector3D projectDerivative (@NotNull IVector3D d) {
			return d;
		}

		@Override
		public @NotNull IHomCoords3D toHom3D(@NotNull IPoint3D p) {
			return new ImmutableHomCoords3D(p);
		}


		@Override
		public @NotNull IPoint3D invalidEuclideanPoint () {
			return IPoint3D.INVALID;
		}

		@Override
		public @NotNull IVector3D invalidEuclideanDerivative () {
			return IVector3D.INVALID;
		}

		@Override
		public @NotNull HomCoords3D toMutableHom3D (@NotNull IPoint3D p) {
			return new HomCoords3D(p);
		}


		@Override
		public void addToBounds (final @NotNull VariableBounds2D bounds, final @NotNull IPoint3D p) {
			bounds.add(p);
		}

		@Override
		public void addToBounds (final @NotNull VariableBounds3D bounds, final @NotNull IPoint3D p) {
			bounds.add(p);
		}

		@Override
		public void directAdd (@NotNull Point3D target, @NotNull Point3D source) {
			target.add(source);
		}

		@Override
		public void directSubtract (@NotNull Point3D target, @NotNull Point3D source) {
			target.sub(source);
		}

		@Override
		public void directAddMultiplied (@NotNull Point3D target, @NotNull Point3D source, double factor) {
			target.add(source.x*factor, source.y*factor, source.z*factor);
		}

		@Override
		public void directAddMultiplied (@NotNull Point3D target, @NotNull IPoint3D source, double factor) {
			target.add(source.getX()*factor, source.getY()*factor, source.getZ()*factor);
		}

		@Override
		public void directScaleAdd (@NotNull Point3D target, double factor, @NotNull IPoint3D source) {
			target.scale(factor);
			target.add(source);
		}

		@Override
		public void directScaleAdd (@NotNull Point3D target, double factor, @NotNull Point3D source) {
			target.scale(factor);
			target.add(source);
		}

		@Override
		public void directMult (@NotNull Point3D target, double factor) {
			target.scale(factor);
		}

		@Override
		public @NotNull BezierSegment<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> makeBezier(final @NotNull Indexable<? extends IPoint3D> points) {
			return new NonRationalBezierSegment3D(points);
		}

		@Override
		public @NotNull Indexable<IPoint3D> pointView(final @NotNull Point3D[] points) {
			return Indexable.viewArray(points);
		}

		@Override
		public void pointToXML (final @NotNull SimpleXmlWriter xw, final @NotNull IPoint3D p) {
			// No w attribute is written, so these points read back only through the non-rational
			// 3D access.
			xw.element(XML_TAG_POINT,
					XML_ATTR_X, p.getX(),
					XML_ATTR_Y, p.getY(),
					XML_ATTR_Z, p.getZ());
		}

		@Override
		public @NotNull IPoint3D xmlToPoint (final @NotNull Element element) throws SAXException {
			return new ImmutablePoint3D(
					XmlTool.getDoubleValue(element, XML_ATTR_X),
					XmlTool.getDoubleValue(element, XML_ATTR_Y),
					XmlTool.getDoubleValue(element, XML_ATTR_Z));
		}

		@Override
		public @NotNull ControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> makeControlPolygon (@NotNull Indexable<? extends Coordinates> points) {
			return new  ImmutableControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>(this, points.view(IPoint3D::view));
		}

		@Override
		public @NotNull ControlMesh<IPoint3D, Point3D, IVector3D> makeControlMesh (@NotNull Indexable<? extends Coordinates> points, int width) {
			return new ImmutableControlMesh<IPoint3D, Point3D, IVector3D>(this, width, points.view(IPoint3D::view));
		}

		// z is simply dropped from each point, which is an orthogonal projection onto the xy
		// plane.
		@Override
		public @NotNull ControlPolygon<?,?,?,IPoint2D,IVector2D> flatten(@NotNull ControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> pol) {
			return NON_RATIONAL_2D.makeControlPolygon(pol.view(IPoint3D::as2D));
		}
	};

	/**
	 * A reference for the tags inside the XML format
	 */
	public static final String XML_TAG_POINT = "p";
	public static final String XML_ATTR_X = "x";
	public static final String XML_ATTR_Y = "y";
	public static final String XML_ATTR_Z = "z";
	public static final String XML_ATTR_W = "w";

	/**
	 * These must match the toString results of the four constants, or fromString cannot round-trip
	 * them.
	 */
	public static final String STR_NONRATIONAL_2_D = "nonrational 2D";
	public static final String STR_NONRATIONAL_3_D = "nonrational 3D";
	public static final String STR_RATIONAL_2_D = "rational 2D";
	public static final String STR_RATIONAL_3_D = "rational 3D";

	/**
	 * Accepts exactly the strings that the four accesses return from toString. Anything else,
	 * including a different case, throws.
	 */
	public static @NotNull PointAccess<?,?,?,?,?> fromString (@NotNull String string) {
		switch (string) {
			case STR_NONRATIONAL_2_D: return NON_RATIONAL_2D;
			case STR_NONRATIONAL_3_D: return NON_RATIONAL_3D;
			case STR_RATIONAL_2_D: return RATIONAL_2D;
			case STR_RATIONAL_3_D: return RATIONAL_3D;
		}
		// Unknown names are reported with the offending string included, in quotes.
		throw new IllegalArgumentException(String.format("Not a representation of a know point access : \"%s\"!", string));
	}
}
