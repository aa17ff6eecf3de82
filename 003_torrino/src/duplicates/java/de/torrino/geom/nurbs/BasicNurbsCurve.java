/*
 * Declares the curve operations that expose control points directly, on top of the general
 * NurbsCurve contract. The overriding methods narrow their return types to this interface, so
 * transformed, projected, rational or knot-inserted results still offer control-point access. The
 * added methods read the control points, build bounds from the control polygon, project a point
 * onto the curve and derive curves with changed knots or direction.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.List;

/**
 * Collection of <em>basic</em> extensions to a NURBS curve that treat the control points explicitly.
 *
 */
public interface BasicNurbsCurve<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
		PE extends Coordinates, DE extends Coordinates>
		extends NurbsCurve<P, MP, D, PE, DE> {

	@NotNull
	@Override
	BasicNurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation2D t);

	@NotNull
	@Override
	BasicNurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation3D t);

	/**
	 * Control-point types are left as wildcards here, while Euclidean point and vector types are
	 * fixed to IPoint3D and IVector3D.
	 */
	@NotNull
	@Override
		BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull Transformation3D t);

    /**
     * Both projected and toRational3D yield curves whose control points are homogeneous 3D
     * coordinates.
     */
    @NotNull
	@Override
	BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull Transformation3D t);

	@NotNull
	@Override
	BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D();

	@NotNull
	@Override
	BasicNurbsCurve<P, MP, D, PE, DE> performKnotInsertion(final double knotToInsert, final int insertionCount);

	// additional methods

	@NotNull
	Indexable<P> getControlPoints();

	int getNumControlPoints();

	/**
	 * Returns the control points as Euclidean PE values, as opposed to the raw P values of
	 * getControlPoints.
	 */
	@NotNull
	List<PE> getEuclideanControlPoints();

	@NotNull
	Bounds3D getControlPolygonBounds();

	@NotNull
	ProjectionInfo<PE, DE> project(@NotNull PE knownPoint);

	@NotNull
		BasicNurbsCurve<P, MP, D, PE, DE> withNonPeriodicKnots();

	/**
	 * Two overloads take the new knot range either as first and last values or as an Interval.
	 */
	@NotNull
	BasicNurbsCurve<P, MP, D, PE, DE> withAdaptedKnotRange(final double first, final double last);

	@NotNull
		BasicNurbsCurve<P, MP, D, PE, DE> withAdaptedKnotRange(@NotNull final Interval newInterval);

	/**
	 * Each overload extends a caller-owned bounds object; the transform variants take a 2D or 3D
	 * transformation matching the bounds' dimension.
	 */
	void addControlPolygonBounds(@NotNull final VariableBounds2D bounds);

	void addControlPolygonBounds(@NotNull final VariableBounds2D bounds,
							@NotNull Transformation2D transform);

	void addControlPolygonBounds(@NotNull final VariableBounds3D bounds);

	void addControlPolygonBounds(@NotNull final VariableBounds3D bounds,
							@NotNull Transformation3D transform);

    @NotNull
    BasicNurbsCurve<P, MP, D, PE, DE> reversed();

    @NotNull
	BasicNurbsCurve<P, MP, D, PE, DE> inverse();
}
