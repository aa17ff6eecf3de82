package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * An explicit polynomial curve, no weighted sums needed.
 */
interface PolynomialCurve<P extends Coordinates, MP extends MutableCoordinates>
{
    /**
     * Returns the degree of the polynomial curve.
     */
    int getDegree();

    /**
     * Retrieves the point access for this curve.
     * @return the point access
     */
    @NotNull
    PointAccess<P, MP, ?, ?, ?> getPointAccess();

    /**
     * Calculates the point on the curve for a parameter.
     * @param parameter the parameter
     */
    @NotNull
    P calcParametricPoint(double parameter);

    /**
     * Creates a polynomial curve for a given knot vector and control points.
     * @param knots the knot vector
     * @param controlPolygon the control polygon containing the control points
     * @return the new polynomial curve (not necessarily a real new object)
     * @throws IllegalArgumentException if <code>knots</code> and <code>controlPolygon</code> are incompatible (see {@link KnotVector#isValidFor})
     * @throws NullPointerException if one of the arguments is <code>null</code>
     */
    @NotNull
    static <PT extends Coordinates, MPT extends MutableCoordinates> PolynomialCurve<PT, MPT> create(@NotNull final KnotVector knots, @NotNull final ControlPolygon<PT, MPT,?,?,?> controlPolygon) {
        // Validity is checked once here so that evaluation can skip the checks.
        if (!knots.isValidFor(controlPolygon)) {
            throw new IllegalArgumentException("Control polygon and knot vector are incompatible!");
        }
        return new PolynomialCurve<PT, MPT>() {
            @Override
            public int getDegree() {
            return knots.getDegree();
        }

            @NotNull
            @Override
            public PointAccess<PT, MPT, ?, ?, ?> getPointAccess() {
                return controlPolygon.getPointAccess();
            }

            @NotNull
            @Override
            public PT calcParametricPoint(double parameter) {
                // Skips the per-call checks because compatibility was checked when the curve was
                // created.
                return knots.calcPointNoCheck(parameter, controlPolygon);
            }
        };
    }
}
