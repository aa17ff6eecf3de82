package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;

import java.util.List;

/**
 * Polyline substitute for 2-dim and 3-dim polylines.
 *
 */
public interface LinearPolyline {
	/**
	 * Returns whether this polyline is a spline.
	 *
	 * @return {@code true} if this polyline is a spline (of some type),
	 *         {@code false} if it is just a straight polyline
	 */
	boolean isSpline();

	/**
	 * Creates a 3-D NURBS curve that represents this entity, if possible.
	 * Note that the polyline may not be in the mathematics sense a plain curve.
	 * In this case, it depends on the implementation whether it returns {@code null}, a non-Null curve
	 * or whether it throws an exception.
	 *
	 * @param transformation Transformation matrix to apply to the NURBS curve to be created
	 * @return A NURBS curve representing this entity or {@code null} if that is not possible.
	 */
	@Nullable
	BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull Transformation3D transformation);

	/**
	 * Creates a 3-D NURBS curve that represents this entity, if possible.
	 * No transformation is applied.
	 * Note that the polyline may not be in the mathematics sense a plain curve.
	 * In this case, it depends on the implementation whether it returns {@code null}, a non-Null curve
	 * or whether it throws an exception.
	 *
	 * @return A NURBS curve representing this entity or {@code null} if that is not possible.
	 */
	@Nullable
	default BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> toNurbsCurve3D() {
		// Same as the transforming variant with the identity, so implementers need only the
		// one-argument method.
		return toNurbsCurve3D(Transformation3D.IDENTITY);
	}

	/**
	 * Returns whether the polyline is closed.
	 *
	 * @return {@code true} if this polyline is closed, {@code false} if not.
	 */
	boolean isClosed();

	/**
	 * Returns whether this entity should be drawn using continuous line types
	 * if a non-continuous line type is in use.
	 *
	 * @return {@code true} if non-continuous line types should be ignored,
	 * {@code false} if the entity should be drawn using the full line type,
	 * provided it has one.
	 */
	boolean isUsingContinuousLineType();

	/**
	 * Returns the current smoothing type.
	 *
	 * @return A non-null SmoothingType.
	 */
	@NotNull
	SmoothingType getSmoothingType();

	/**
	 * Returns the list of control vertices in 3D space.
	 * Implementations can return the actual list or a copy; callers should not be allowed to modify the list.
	 *
	 * @return The non-null, possibly empty list of control vertices.
	 */
	@NotNull
	List<? extends Vertex3D> getControlVertices3D();

	/**
	 * Returns the list of fit vertices in 3D space.
	 * Implementations can return the actual list or a copy; callers should not be allowed to modify the list.
	 *
	 * @return The non-null, possibly empty list of fit vertices.
	 */
	@NotNull
	List<? extends Vertex3D> getFitVertices3D();

	/**
	 * Returns the standard list of vertices in 3D space.
	 * Note that in <i>fit</i> and <i>control point</i> splines, these might be different from
	 * the fit or control vertices.
	 * Implementations can return the actual list or a copy; callers should not be allowed to modify the list.
	 *
	 * @return The non-null, possibly empty list of vertices.
	 */
	@NotNull
	List<? extends Vertex3D> getStandardVertices3D();
}
