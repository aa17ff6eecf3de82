package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation3D;

/**
 * A curve on surface, restricted to a rectangle in surface parameter space.
 */
public class RestrictedCurveOnSurface<P extends Coordinates,MP extends MutableCoordinates,D extends Coordinates>
		extends CurveOnSurface<P, MP, D>
{
	@NotNull
	private final Bounds2D paramBounds;


	/**
	 * Create a curve on surface, restricted to a rectangle in surface parameter space.
	 *
	 * @param surface the surface
	 * @param paramCurve the parametric curve
	 */
	public RestrictedCurveOnSurface(@NotNull NurbsSurface<P, MP, D> surface, @NotNull ParametricCurve<?, ?, ?, IPoint2D, IVector2D> paramCurve)
	{
		super(surface, paramCurve);

		// The bounds are taken from the surface's own u and v parameter intervals, so every
		// parameter point evaluated later is forced into the surface domain.
		this.paramBounds = Bounds2D.fromIntervals(surface.getParameterIntervalU(), surface.getParameterIntervalV());
	}

	@Override
	@NotNull
	public P calcPoint(double paramT)
	{
		// The 2D parameter point is clamped into the surface domain before evaluation, so a
		// parametric curve leaving the domain yields points on the domain border.
		return surface.calcPoint(paramBounds.restrict(paramCurve.calcPoint2D(paramT)));
	}

	@Override
	@NotNull
	public ParametricCurve<P, MP, D, IPoint3D, IVector3D> transformed(@NotNull Transformation3D trafo)
	{
		return new RestrictedCurveOnSurface<P, MP, D>(surface.transformed(trafo), paramCurve);
	}

	@Override
	@NotNull
	public ParametricCurve<P, MP, D, IPoint3D, IVector3D> reversed()
	{
		return new RestrictedCurveOnSurface<P, MP, D>(surface, paramCurve.reversed());
	}

	@NotNull
	@Override
	public Indexable<P> calcFitPoints(@NotNull FitAccuracy accuracy)
	{
		// The fit points are a lazy view, so each access evaluates the surface again at the
		// clamped parameter point.
		return paramCurve.calcFitPoints2D(accuracy).view(pt -> surface.calcPoint(paramBounds.restrict(pt)));
	}

	/**
	 * Convenience method for creating an instance of this class.
	 * Simple planar surfaces are handled by transforming the parametric curve directly.
	 *
	 * @param surface the surface
	 * @param paramCurve the parametric curve
	 * @return the restricted curve on surface
	 */
	@NotNull
	public static ParametricCurve<?, ?, ?, IPoint3D, IVector3D> create(@NotNull NurbsSurface<?, ?, ?> surface, @NotNull ParametricCurve<?, ?, ?, IPoint2D, IVector2D> paramCurve)
	{
		// A simple planar surface maps parameter space by one transformation, so the 2D curve is
		// transformed directly and no restriction is applied.
		if (surface.isSimplePlanar())
		{
			// this can be dealt with as planar
			return paramCurve.transformed3D(surface.getToAndFromPlanarSurfaceTransformation().second);
		}
		else if (paramCurve.isLinear() && surface.getDegreeU() == 1 && surface.getDegreeV() == 1)
		{
			// bilinear surfaces get no special treatment
		}
		return new RestrictedCurveOnSurface<>(surface, paramCurve);
	}
}
