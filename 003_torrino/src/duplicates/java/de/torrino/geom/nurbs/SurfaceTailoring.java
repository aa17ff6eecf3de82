package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Interval;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation2D;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Interface to describe a tailoring (also named trimming) of a surface in parameter space,
 * hence for usually non-rectangular surface regions.
 * It provides a few more methods needed to construct a NURBS surface.
 */
public interface SurfaceTailoring
{
	/**
	 * Tests whether the given point is in the surface of the tailoring curve.
	 *
	 * @param u u value
	 * @param v v value
	 * @return {@code true} if point is on surface.
	 */
	boolean isOnSurface(double u, double v);

	/**
	 * Tests whether the given point is in the surface of the tailoring curve.
	 *
	 * @param uv point in parameter space.
	 * @return {@code true} if point is on surface.
	 */
	default boolean isOnSurface(@NotNull Coordinates2D uv)
	{
		return this.isOnSurface(uv.getX(), uv.getY());
	}


	/**
	 * Tests whether the given point is in the surface of the tailoring curve.
	 *
	 * @param uv point in parameter space.
	 * @return {@code true} if point is on surface.
	 */
	default boolean isOnSurface(@NotNull Point2D uv)
	{
		return this.isOnSurface(uv.getX(), uv.getY());
	}

	/**
	 * Clips the given line to the surface, i.e. the region delimited by this tailoring curve.
	 * @param parLine a line in parameter space.
	 * @return a list of line lying on the surface.
	 */
	@NotNull
	List<Line2D> clipToSurface(@NotNull Line2D parLine);

	/**
	 * The extent of this surface tailoring curve.
	 * @return gets the extent
	 */
	@NotNull
	Bounds2D getExtent();

	/**
	 * Returns a list containing set of points to fit the boundary of this curve.
	 * Points shall be inserted if an edge of the tailoring curve has a large extent or large curvature
	 * value, incl. linear edges.
	 *
	 * @param nurbsSurface                surface this curve boundary should fit to.
	 * @param interpolationAccuracy       the accuracy for additional interpolations
	 * @param parameterAccuracy           parameter space accuracy, necessary if curve segments "end" in (curves) narrow corners
	 * @return a list of a sequence of 3D points.
	 */
	@NotNull
	List<List<IPoint3D>> calcBoundaryFitPoints3D(
		@NotNull NurbsSurface<?, ?, ?> nurbsSurface,
		@NotNull Accuracy interpolationAccuracy,
		@NotNull Accuracy parameterAccuracy
	);


	/**
	 * Returns a version of this instance with the given transformation applied to it.
	 * @param trafo the transformation.
	 * @return the transformed instance, may be {@code this} if transformation is the identity.
	 */
	@NotNull
	SurfaceTailoring transformed(@NotNull Transformation2D trafo);


	/**
	 * Returns whether the clip area is outside.
	 * @return {@code true} if clipped area is the outside one.
	 */
	boolean clipsToOutside();

	/**
	 * Returns a new Tailoring whose area is restricted to the given rectangle defined by two intervals.
	 * @param newUInterval new range for u value
	 * @param newVInterval new range for v value
	 * @return the new restricted instance of {@code null} if all values of {@code this} lie inside this region
	 *         or outside, respectively
	 */
	@Nullable
	SurfaceTailoring restrictedTo(@NotNull Interval newUInterval, @NotNull Interval newVInterval);

	/**
	 * Returns a version of this tailoring transposed, i.e. u and v parameter are swapped.
	 * @return a transposed version of this instance
	 */
	@NotNull
	default SurfaceTailoring transposed()
	{
		return new SurfaceTailoring()
		{
			/**
			 * Tests whether the given point is in the surface of the tailoring curve.
			 *
			 * @param u u value
			 * @param v v value
			 * @return {@code true} if point is on surface.
			 */
			@Override
			public boolean isOnSurface(double u, double v)
			{
				return SurfaceTailoring.this.isOnSurface(v, u);
			}

			/**
			 * Clips the given line to the surface, i.e. the region delimited by this tailoring curve.
			 *
			 * @param parLine a line in parameter space.
			 * @return a list of line lying on the surface.
			 */
			@Override
			@NotNull
			public List<Line2D> clipToSurface(@NotNull Line2D parLine)
			{
				Line2D transposedLine = transposeLine(parLine);
				List<Line2D> transposed = SurfaceTailoring.this.clipToSurface(transposedLine);
				return transposed.isEmpty() ? transposed : Types.map(new ArrayList<>(transposed.size()), transposed, SurfaceTailoring::transposeLine);
			}

			/**
			 * The extent of this surface tailoring curve.
			 *
			 * @return gets the extent
			 */
			@NotNull
			@Override
			public Bounds2D getExtent()
			{
				final Bounds2D basicExtent = SurfaceTailoring.this.getExtent();
				return new Bounds2D()
				{
					/**
					 * @return min. corner
					 */
					@NotNull
					@Override
					public IPoint2D getMinimalCorner()
					{
						return basicExtent.getMinimalCorner().transposed();
					}

					/**
					 * @return max. corner
					 */
					@NotNull
					@Override
					public IPoint2D getMaximalCorner()
					{
						return basicExtent.getMaximalCorner().transposed();
					}

					/**
					 * @return whether the basic extent is valid
					 */
					@Override
					public boolean isValid()
					{
						return basicExtent.isValid();
					}
				};
			}

			/**
			 * Returns a list containing set of points to fit the boundary of this curve.
			 * Points shall be inserted if an edge of the tailoring curve has a large extent or large curvature
			 * value, incl. linear edges.
			 *
			 * @param nurbsSurface          surface this curve boundary should fit to.
			 * @param interpolationAccuracy the accuracy for additional interpolations
			 * @param parameterAccuracy     parameter space accuracy, necessary if curve segments "end" in (curves) narrow corners
			 * @return a list of a sequence of 3D points.
			 */
			@NotNull
			@Override
			public List<List<IPoint3D>> calcBoundaryFitPoints3D(
				@NotNull NurbsSurface<?, ?, ?> nurbsSurface,
				@NotNull Accuracy interpolationAccuracy,
				@NotNull Accuracy parameterAccuracy
			)
			{
				return SurfaceTailoring.this.calcBoundaryFitPoints3D(
					nurbsSurface.transposed(),
					interpolationAccuracy,
					parameterAccuracy
				);
			}

			/**
			 * Returns a version of this tailoring transposed, i.e. u and v parameter are swapped.
			 *
			 * @return a transposed version of this instance, i.e. the original tailoring.
			 */
			@NotNull
			@Override
			public SurfaceTailoring transposed()
			{
				return SurfaceTailoring.this;
			}

			/**
			 * Returns a version of this instance with the given transformation applied to it.
			 *
			 * @param trafo the transformation.
			 * @return the transformed instance.
			 */
			@NotNull
			@Override
			public SurfaceTailoring transformed(@NotNull Transformation2D trafo)
			{
				return SurfaceTailoring.this.transformed(Transformation2D.create3x2(trafo.getYY(), trafo.getYX(), trafo.getYW(),
				                                                                    trafo.getXY(), trafo.getXX(), trafo.getXW())).transposed();
			}

			/**
			 * Returns whether the clip area is outside.
			 *
			 * @return {@code true} if clipped area is the outside one.
			 */
			@Override
			public boolean clipsToOutside()
			{
				return SurfaceTailoring.this.clipsToOutside();
			}

			/**
			 * Returns a new Tailoring whose area is restricted to the given rectangle defined by two intervals.
			 *
			 * @param newUInterval new range for u value
			 * @param newVInterval new range for v value
			 * @return the new restricted instance of {@code null} if all values of {@code this} lie inside this region
			 * or outside, respectively
			 */
			@Nullable
			@Override
			public SurfaceTailoring restrictedTo(@NotNull Interval newUInterval, @NotNull Interval newVInterval)
			{
				final SurfaceTailoring i = SurfaceTailoring.this.restrictedTo(newVInterval, newUInterval);
				if (i == null)
				{
					return null;
				}
				if (i == SurfaceTailoring.this)
				{
					return this;
				}
				return i.transposed();
			}
		};
	}


	/**
	 * Helper method to transpose a line object: swap both coordinates of start and end point.
	 *
	 * @param line original line
	 * @return line with swapped coordinates
	 */
	@NotNull
	static Line2D transposeLine(@NotNull Line2D line)
	{
		return new Line2D.Double(line.getY1(), line.getX1(), line.getY2(), line.getX2());
	}
}
