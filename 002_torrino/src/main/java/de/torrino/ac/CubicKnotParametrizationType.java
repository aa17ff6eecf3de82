package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.SplineCurve;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.ControlPolygon;
import de.torrino.geom.nurbs.ImmutableControlPolygon;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.PointAccess;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A simple enum class for different methods of calculating cubic spline parametrizations.
 */
public enum CubicKnotParametrizationType
{
  /**
   * Chord Length Parametrization (a Knot at every fix-point)
   */
  Chord
  {
    @Override
    @NotNull
    protected double[] getKnotParametrization(@NotNull Collection<? extends IPoint3D> fixPoints)
    {
      // One knot per fix-point, starting at 0 and growing by the distance between neighbours.
      // Example: (0,0,0),(3,4,0),(3,4,12) give 0, 5, 17. Coincident neighbours give equal knots.
      double[] knots = new double[fixPoints.size()];
      int index = 0;
      double length = 0.0;

      IPoint3D lastFixPoint = null;
      for (IPoint3D fixPoint : fixPoints)
      {
        if (lastFixPoint != null)
        {
          length += fixPoint.minus(lastFixPoint).length();
        }
        knots[index] = length;
        lastFixPoint = fixPoint;
        index++;
      }
      return knots;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    @NotNull
    public SplineCurve.CubicKnotParametrization getOldParametrization()
    {
      return SplineCurve.CubicKnotParametrization.Chord;
    }
  },

  /**
   * Square Root Parametrization (a Knot at every fix-point)
   */
  SquareRoot
  {
    @Override
    @NotNull
    protected double[] getKnotParametrization(@NotNull Collection<? extends IPoint3D> fixPoints)
    {
      double[] knots = new double[fixPoints.size()];
      int index = 0;
      double length = 0.0;

      IPoint3D lastFixPoint = null;
      for (IPoint3D fixPoint : fixPoints)
      {
        if (lastFixPoint != null)
        {
          // Summing square roots of the distances damps long segments. Distances 4 and 9 give
          // knots 0, 2, 5.
          length += Math.sqrt(fixPoint.minus(lastFixPoint).length());
        }
        knots[index] = length;
        lastFixPoint = fixPoint;
        index++;
      }
      return knots;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    @NotNull
    public SplineCurve.CubicKnotParametrization getOldParametrization()
    {
      return SplineCurve.CubicKnotParametrization.SquareRoot;
    }
  },

  /**
   * Uniform Parametrization (a Knot at every fix-point)
   */
  Uniform
  {
    @Override
    @NotNull
    protected double[] getKnotParametrization(@NotNull Collection<? extends IPoint3D> fixPoints)
    {
      double[] knots = new double[fixPoints.size()];

      int index = 0;
      // The loop only counts slots; the values come from the index, so n points give 0, 1, ...,
      // n-1 whatever their positions.
      for (double knot : knots)
      {
        knots[index] = index;
        index++;
      }
      return knots;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    @NotNull
    public SplineCurve.CubicKnotParametrization getOldParametrization()
    {
      return SplineCurve.CubicKnotParametrization.Uniform;
    }
  }
  ;

  private static final double APPROX1 = 1.0;
  private static final double APPROX2 = 0.5;
  private static final int MAX_ITER = 1024*4;

  /**
   * Gets the coordinates of the curve parameter for the given fix-point locations.
   *
   * @param fixPoints the fix-point locations
   * @return the curve parameter for the fix-point locations
   * @throws IllegalArgumentException if there are less than two fix-points
   */
  @NotNull
  public double[] getFixPointParametrization(@NotNull Collection<? extends IPoint3D> fixPoints)
  {
    // The check only enforces two points, even though the message asks for four.
    if (fixPoints.size() < 2)
    {
      throw new IllegalArgumentException("Not enough fix points, need at least 4!");
    }
    return getKnotParametrization(fixPoints);
  }

  /**
   * Calculates a cubic spline interpolation.
   *
   * @param startMagnitude the magnitude of the first control point from the start/end of the spline
   * @param endMagnitude   the magnitude of the second control point from the start/end of the spline
   * @param fixPoints      the fix-points for the interpolation
   * @return a nurbs-curve through the fix-points
   * @throws IllegalArgumentException if "fixPoints".size &lt; 2
   */
  @NotNull
  public NurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> toNurbs(@NotNull List<? extends IPoint3D> fixPoints,
                                                                                @NotNull IVector3D startMagnitude, @NotNull IVector3D endMagnitude)
  {
    double[] fixPointParametrization = getFixPointParametrization(fixPoints);
    return calcCubicSplineInterpolation(fixPointParametrization,
                                        fixPoints,
                                        startMagnitude, endMagnitude);
  }

  @NotNull
  private static NurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>
  calcCubicSplineInterpolation(@NotNull double[] fixPointParameters,
                               @NotNull List<? extends IPoint3D> fixPoints,
                               @NotNull IVector3D startMagnitude,
                               @NotNull IVector3D endMagnitude)
  {
    // endIndex is the last fix-point index, so there are endIndex + 3 control points: both ends,
    // their tangent neighbours and the inner points.
    final int endIndex = fixPointParameters.length - 1;

    // construct knot vector (repeat first and last knot degree times)
    final int degree = 3;
    // The knot vector is the parameters plus degree extra copies of the first and last value at
    // each end. Example: parameters 0, 5, 17 give 0,0,0,0,5,17,17,17,17.
    double[] knots = new double[fixPointParameters.length + 2*degree];
    Arrays.fill(knots, 0, degree, fixPointParameters[0]);
    System.arraycopy(fixPointParameters, 0, knots, degree, fixPointParameters.length);
    Arrays.fill(knots, endIndex + 1 + degree, endIndex + 1 + 2*degree, fixPointParameters[endIndex]);
    // calculate cpB[1] and cpB[n-1]
    IPoint3D[] cp = new IPoint3D[endIndex + 3];
    Arrays.fill(cp, IPoint3D.ZERO);
    cp[0] = fixPoints.get(0);
    // The second control point lies along the start tangent, scaled by the first span over the
    // degree. This is the standard cubic end-derivative relation.
    cp[1] = fixPoints.get(0).plus(startMagnitude.mult(knots[1 + degree]/degree));
    cp[endIndex + 2] = fixPoints.get(endIndex);
    // The end tangent is handled the same way, using the last span.
    cp[endIndex + 1] = fixPoints.get(endIndex).minus(endMagnitude.mult((knots[endIndex + degree] - knots[endIndex + degree - 1])/degree));

    PointAccess respAcc = PointAccess.NON_RATIONAL_3D;

    // With only two fix-points, no inner points need solving and the curve is just the four end
    // and tangent points.
    if (endIndex > 1)
    {
      double[] N1k = new double[degree + 1];
      double[] g = new double[endIndex + 1];

      // Forward sweep of a tridiagonal solve. Each row uses the nonzero basis values at one
      // fix-point parameter, and g keeps the elimination factors for the back substitution.
      KnotVector.evalBasisFunctions(degree+1, knots[degree+1], degree, knots, N1k);
      double beta = N1k[1];

      Point3D cp2 = new Point3D(fixPoints.get(1));
      respAcc.directAddMultiplied(cp2, cp[1], -N1k[0]);
      respAcc.directDivide(cp2, beta);
      cp[2] = cp2;

      double N2k_1;
      for (int i = 3; i<endIndex;++i)
      {
        N2k_1 = N1k[2];
        g[i] = N2k_1/beta;

        KnotVector.evalBasisFunctions(i + degree-1, knots[i + degree-1], degree, knots, N1k);
        beta = N1k[1] - N1k[0]*g[i];
        Point3D cpi = new Point3D(fixPoints.get(i-1));
        respAcc.directAddMultiplied(cpi, cp[i-1], -N1k[0]);
        respAcc.directDivide(cpi, beta);
        cp[i] = cpi;
      }

      // calculate g[n] and the last inner control point, then substitute backwards
      double N2k_2 = N1k[2];
      g[endIndex] = N2k_2/beta;

      KnotVector.evalBasisFunctions(endIndex + degree-1, knots[endIndex + degree-1], degree, knots, N1k);
      beta = N1k[1] - N1k[0]*g[endIndex];

      Point3D cpEnd = new Point3D(fixPoints.get(endIndex-1));
      // The last inner row also couples to the known end tangent point, so that term moves to the
      // right side before dividing.
      respAcc.directAddMultiplied(cpEnd, cp[endIndex + 1], -N1k[2]);
      respAcc.directAddMultiplied(cpEnd, cp[endIndex-1], -N1k[0]);
      respAcc.directDivide(cpEnd, beta);
      cp[endIndex] = cpEnd;
      if (endIndex > 2)
      {
        // Back substitution. It runs from high to low index because each point depends on its
        // already finished successor.
        for (int i = endIndex-1; i>=2;--i)
        {
          respAcc.directAddMultiplied((Point3D)cp[i], cp[i+1],-g[i+1]);
        }
      }
      else
      {
        // Sonderfall 1 Stuetzpunkt
        respAcc.directMult((Point3D)cp[2], 0.75);
      }
    }

    return new ConcreteNurbsCurve<>(new KnotVector(degree, knots), new ImmutableControlPolygon<>(respAcc, cp));
  }


  /**
   * Calculates a cubic spline interpolation.
   *
   * @param fixPoints the fix-points for to the interpolation, at least 2 points (better 4+ points)
   * @return a nurbs-curve through the fix-points
   * @throws IllegalArgumentException if {@code fixPoints.size < 2}
   */
  @NotNull
  public NurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>
  toNurbs(@NotNull List<? extends IPoint3D> fixPoints)
  {
    if (fixPoints.size() < 2)
    {
      throw new IllegalArgumentException("Not enough fix points (need at least 2): " + fixPoints.size());
    }
    double[] fixPointParametrization = getFixPointParametrization(fixPoints);
    // Two and three points get closed-form curves. The iteration below reads indices 0 to 2 and
    // the last three, so it needs at least four points.
    if (fixPoints.size() == 2)
    {
      return calculateCubicSplineInterpolationFallback2Points(fixPointParametrization, fixPoints);
    }
    if (fixPoints.size() == 3)
    {
      return calculateCubicSplineInterpolationFallback3Points(fixPointParametrization, fixPoints);
    }
    // -- normalize fix points

    // - determine bounds
    VariableBounds3D bounds = new BoundingBox3D();
    bounds.addAll(fixPoints);
    if (!bounds.isValid())
    {
      throw new InternalError("Cannot determine spline interpolation: fix points have no bounds!");
    }
    // - interpolate normalized fix points
    IVector3D extent = bounds.getExtent();
    // Each axis is scaled so that its extent becomes 16. A zero extent keeps factor 1 so that
    // nothing is divided by zero. This keeps the error threshold independent of the drawing units.
    Vector3D factor = new Vector3D(
            (extent.getX() > 0.0) ? extent.getX()/(1 << 4) : 1.0,
            (extent.getY() > 0.0) ? extent.getY()/(1 << 4) : 1.0,
            (extent.getZ() > 0.0) ? extent.getZ()/(1 << 4) : 1.0);
    IPoint3D offset = bounds.getCenter();
    // scaling: move center to origin and normalize
    // after that: scale back and move to center-position
    Transformation3D normalizeTransformation = Transformation3D.createInverseTranslateAndScale(offset,
            new Vector3D(1.0/factor.x, 1.0/factor.y, 1.0/factor.z));
    Transformation3D denormalizeTransformation = Transformation3D.createScaleAndTranslate(factor, offset);
    // - copy points
    List<? extends IPoint3D> normalizedFixPoints = Types.map(new ArrayList<>(fixPoints.size()), fixPoints, normalizeTransformation::mult);

    int maxIndex = fixPointParametrization.length - 1;
    // initial magnitudes
    double beta0 = 3.0/(fixPointParametrization[1] - fixPointParametrization[0]);
    IVector3D m0 = normalizedFixPoints.get(1).minus(normalizedFixPoints.get(0)).mult(APPROX1)
            .minus(normalizedFixPoints.get(2).minus(normalizedFixPoints.get(1)).mult(APPROX2))
            .mult(beta0);
    double beta1 = 3.0/(fixPointParametrization[maxIndex] - fixPointParametrization[maxIndex-1]);
    IVector3D m1 = normalizedFixPoints.get(maxIndex).minus(normalizedFixPoints.get(maxIndex-1)).mult(APPROX1)
            .minus(normalizedFixPoints.get(maxIndex-1).minus(normalizedFixPoints.get(maxIndex-2)).mult(APPROX2))
            .mult(beta1);
    // The errors are relative to the squared initial tangent length. If that length is zero, the
    // scale becomes infinite.
    double startScale = 1.0/m0.lengthSquared();
    double endScale = 1.0/m1.lengthSquared();
    double f0 = (fixPointParametrization[1] + fixPointParametrization[2] - 2*fixPointParametrization[0])
            /(fixPointParametrization[1] - fixPointParametrization[0]);
    double f1 = (2*fixPointParametrization[maxIndex] - fixPointParametrization[maxIndex-1] - fixPointParametrization[maxIndex-2])
            /(fixPointParametrization[maxIndex] - fixPointParametrization[maxIndex -1]);
    double startError = Double.MAX_VALUE / 2;
    double endError   = Double.MAX_VALUE / 2;
    NurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> temp = null;
    int nLoops = MAX_ITER;
    // Fixed-point iteration. Each pass solves the spline with the current end tangents, then
    // derives new tangents from the resulting first three and last three control points, until
    // both change by a tiny relative amount.
    for (/*nLoops initialized*/; startError + endError > 1e-20;)
    {
      IVector3D oldM0 = m0;
      IVector3D oldM1 = m1;
      temp = calcCubicSplineInterpolation(fixPointParametrization,
                                          normalizedFixPoints,
                                          m0, m1);
      ControlPolygon cp = temp.getControlPolygon();
      // ControlPoints coming from the inside
      IPoint3D f00_ = (IPoint3D)cp.get(0);
      IPoint3D f01_ = (IPoint3D)cp.get(1);
      IPoint3D f02_ = (IPoint3D)cp.get(2);
      // new M0
      m0 = f01_.minus(f00_).plus(f02_.minus(f00_).mult(1.0/f0)).mult(0.5).mult(beta0);
      startError = (startScale*m0.minus(oldM0).lengthSquared());
      // ControlPoints coming from the outside
      IPoint3D f1n = (IPoint3D)cp.gyt(-1);
      IPoint3D f1n_ = (IPoint3D)cp.gyt(-2);
      IPoint3D f1n__ = (IPoint3D)cp.gyt(-3);
      // new M1
      m1 = f1n.minus(f1n_).plus(f1n.minus(f1n__).mult(1.0/f1)).mult(0.5).mult(beta1);

      endError = (endScale*m1.minus(oldM1).lengthSquared());
      // After MAX_ITER passes, the result falls back to the polyline through the original points,
      // raised to degree 3.
      if (--nLoops <= 0)
      {
        Debug.error("Cannot determine spline interpolation!");
        return NurbsCurve.createPolyline3D(fixPoints).elevateDegreeTo(3);
      }
    }
    assert temp != null;
    // The loop ran on normalized points, so the result is mapped back to the original scale and
    // position.
    return temp.transformed(denormalizeTransformation);
  }

  @NotNull
  private static NurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>
  calculateCubicSplineInterpolationFallback2Points(@NotNull double[] fixPointParameters,
                                                   @NotNull List<? extends IPoint3D> fixPoints)
  {
    assert fixPointParameters.length == 2 && fixPoints.size() == 2;
    // One Bezier segment: four copies of each end parameter. The arraycopy is overwritten by the
    // fills around it.
    double[] knots = new double[fixPointParameters.length + 6];
    Arrays.fill(knots, 0, 4, fixPointParameters[0]);
    System.arraycopy(fixPointParameters, 0, knots, 3, fixPointParameters.length);
    Arrays.fill(knots, 4, 8, fixPointParameters[1]);
    // Inner control points at one third of the chord make a straight cubic with uniform speed.
    IVector3D m0 = fixPoints.get(1).minus(fixPoints.get(0)).mult(1.0/3.0);
    return new ConcreteNurbsCurve<>(new KnotVector(3, knots),
                                    new ImmutableControlPolygon<>(PointAccess.NON_RATIONAL_3D,
                                                                  new IPoint3D[] {
                                                                          fixPoints.get(0), fixPoints.get(0).plus(m0),
                                                                          fixPoints.get(1).minus(m0), fixPoints.get(1)
                                                                  }
                                    )
    );
  }

  @NotNull
  private static NurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>
  calculateCubicSplineInterpolationFallback3Points(@NotNull double[] fixPointParameters,
                                                   @NotNull List<? extends IPoint3D> fixPoints)
  {
    assert fixPointParameters.length == 3 && fixPoints.size() == 3;
    double h0 = fixPointParameters[1] - fixPointParameters[0];
    double h1 = fixPointParameters[2] - fixPointParameters[1];
    int endIndex = fixPointParameters.length - 1;

    // construct knot vector (repeat first and last knot degree times)
    final int degree = 3;
    double[] knots = new double[fixPointParameters.length + 2*degree];
    Arrays.fill(knots, 0, degree, fixPointParameters[0]);
    System.arraycopy(fixPointParameters, 0, knots, degree, fixPointParameters.length);
    Arrays.fill(knots, endIndex + 1 + degree, endIndex + 1 + 2*degree, fixPointParameters[endIndex]);

    // evaluate the basis func in P1, to solve the equation system P1 = N0*g0 + N1*(bary)*g1 + N2*g2 (for g1)
    double[] basisFunctionValues = new double[degree + 1];
    // Basis values at the middle fix-point's parameter give the weights used to solve for the
    // shared centre point g1.
    KnotVector.evalBasisFunctions(degree+1, fixPointParameters[1], degree, knots, basisFunctionValues);

    Vector3D p1 = new Vector3D(fixPoints.get(0));
    Vector3D p2 = new Vector3D(fixPoints.get(1));
    Vector3D p3 = new Vector3D(fixPoints.get(2));

    // evaluate the center-weight g1
    // solve in the form (p2 - (p1*k0 + p3*k2))/k1
    Vector3D g1 = p2.minus(p1.mult(basisFunctionValues[0] * (h0 + h1) / (2 * h0 + h1)));
    g1.sub(p3.mult(basisFunctionValues[2] * (h0 + h1) / (h0 + 2 * h1)));
    g1.scale(1/( basisFunctionValues[0] * h0 / (2 * h0 + h1) + basisFunctionValues[1] + basisFunctionValues[2] * h1 / (h0 + 2 * h1)));

    IPoint3D[] cp = new IPoint3D[5];
    cp[0] = fixPoints.get(0);
    cp[2] = new ImmutablePoint3D(g1);
    cp[4] = fixPoints.get(2);

    IVector3D cp0ToArb = cp[2].minus(cp[0]);
    IVector3D arbToCp4 = cp[2].minus(cp[4]);

    // The outer inner points lie on the lines from the ends to g1, at ratios from the two spans.
    // Equal spans h give ratios of 1/3 from each end.
    cp[1] = cp[0].plus(cp0ToArb.mult(h0 / (2 * h0 + h1)));
    cp[3] = cp[4].plus(arbToCp4.mult(h1 / (h0 + 2 * h1)));

    return new ConcreteNurbsCurve<>(new KnotVector(degree, knots),
                                    new ImmutableControlPolygon<>(PointAccess.NON_RATIONAL_3D, cp));

  }

  /**
   * Gets the parametrization for the given fixPoints. Fix-points could be the position of control points
   * or fix points through which the NURBS curve must pass.
   *
   * @param fixPoints the fix-points for which the parametrization should be calculated
   * @return the parametrization for the fix-point (all values are non-negative)
   */
  @NotNull
  protected abstract double[] getKnotParametrization(@NotNull Collection<? extends IPoint3D> fixPoints);

  /**
   * Retrieves the respective old parametrization for a new parametrization enum type.
   *
   * @return the respective old parametrization type
   * @deprecated for internal use only - for backwards compatibility
   */
  @Deprecated
  @NotNull
  public abstract SplineCurve.CubicKnotParametrization getOldParametrization();

}
