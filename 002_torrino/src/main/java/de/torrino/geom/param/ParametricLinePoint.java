package de.torrino.geom.param;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates;

import java.util.function.Function;

/**
 * A point on a parametric curve together with its parameter.
 *
 * @param <P> point type
 */
public interface ParametricLinePoint<P>
{
    /** @return the parameter of the point */
    double getParam();

    /** @return the point */
    @NotNull
    P getPoint();

    /**
     * Returns a view of this point with the point mapped.
     * @param mapper point mapper
     * @param <R> type of the mapped point
     * @return a parametric point with the same parameter and the mapped point
     */
    @NotNull
    default <R> ParametricLinePoint<R> view(@NotNull Function<? super P, ? extends R> mapper)
    {
        // The mapper runs once, here. The mapped point is stored and not recomputed on each
        // getPoint().
        return view(getParam(), mapper.apply(getPoint()));
    }

    /**
     * Creates a parametric point.
     * @param param the parameter
     * @param point the point
     * @param <T> point type
     * @return the parametric point
     */
    @NotNull
    static <T> ParametricLinePoint<T> view(final double param, @NotNull final T point)
    {
        // Holds param and point as given. toString gives e.g. "0.5: " followed by the point's own
        // string.
        return new ParametricLinePoint<T>()
        {
            @Override
            public double getParam()
            {
                return param;
            }

            @Override
            @NotNull
            public T getPoint()
            {
                return point;
            }

            @Override
            public String toString()
            {
                return param + ": " + point;
            }
        };
    }
}
