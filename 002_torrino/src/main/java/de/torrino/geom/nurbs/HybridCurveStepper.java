/*
 * Steps along a curve that is given as a function of its parameter, moving by a fixed parameter
 * step in either direction. For degree 0 and 1 the constructor builds a forward-difference stepper
 * at once. For higher degrees an inner FirstSteps object evaluates the curve at each of the first
 * degree+1 parameters and caches the points. On the step after that, it builds a
 * forward-difference stepper from the cache and writes it into the outer curveStepper field. Every
 * public method delegates to whatever curveStepper holds at call time, so callers see the switch
 * without doing anything.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

import java.util.LinkedList;
import java.util.function.DoubleFunction;

/**
 * A hybrid decorating implementation of a {@link CurveStepper}, using a
 * {@link ForwardDifference} if appliable and a {@link DoubleFunction} otherwise.
 */
public class HybridCurveStepper<P extends Coordinates, MP extends MutableCoordinates> implements CurveStepper<P, MP> {
  @NotNull
  private final DoubleFunction<P> curve;

  /**
   * Not final, because FirstSteps replaces it once with the forward-difference stepper; nothing
   * else writes it after construction.
   */
  @NotNull
  private ForwardDifference<P, MP> curveStepper;

  /**
   * Creates the stepper. For {@code degree >= 2} the first steps are made using
   * the fact that evaluations of the curve get cached, remembering the last
   * {@code degree+1} values.
   *
   * @param degree     the degree
   * @param startParam the start parameter (for the first point - initial origin)
   * @param stepSize   the parameter step size
   * @param access     the points access
   * @param curve      a function returning the point of order 0 for a given parameter.
   */
  public HybridCurveStepper(final int degree, final double startParam, final double stepSize, final @NotNull PointAccess<P, MP, ?, ?, ?> access, final @NotNull DoubleFunction<P> curve) {
    if (degree < 0) {
      throw new IllegalArgumentException("Degree has to be at least 0!");
    }
    this.curve = curve;
    switch (degree) {
      case 0:
        this.curveStepper = new CurveBasedForwardDifference<>(
            curve, access, startParam, stepSize, curve.apply(startParam)
            );
        break;
      case 1: {
        // Degree 1 needs two entries: the point at startParam and its first difference.
        final MP[] firstDifferences = access.makeMutPointArray(2);
        firstDifferences[0] = access.makeMutablePointFrom(curve.apply(startParam));
        firstDifferences[1] = access.makeMutablePointFrom(curve.apply(startParam));
        // Combines the second entry with the point one step later, so it becomes the step between
        // the two points at startParam and startParam+stepSize.
        access.directScaleAdd(firstDifferences[1], -1.0, access.makeMutablePointFrom(curve.apply(startParam+stepSize)));
        this.curveStepper = ForwardDifference.createFrom(curve, access, startParam, stepSize, firstDifferences);
        break;
      }
      default:
        // Degree 2 and up have no differences yet, so the curve is evaluated directly until enough
        // points exist to derive them.
        this.curveStepper = new FirstSteps(degree, startParam, stepSize, access);
        break;
    }
  }

  @NotNull
  DoubleFunction<P> getCurve() {
    return curve;
  }

  @Override
  public @NotNull PointAccess<P, MP, ?, ?, ?> getPointAccess() {
    return curveStepper.getPointAccess();
  }

  @Override
  public int getDegree() {
    return curveStepper.getDegree();
  }

  @Override
  public double getStepSize() {
    return curveStepper.getStepSize();
  }

  @Override
  public double getCurrentParameter() {
    return curveStepper.getCurrentParameter();
  }

  @Override
  public @NotNull MP getCurrentValue() {
    return curveStepper.getCurrentValue();
  }

  @Override
  public @NotNull P getCurrentPoint() {
    return curveStepper.getCurrentPoint();
  }

  @Override
  public void forward() {
    curveStepper.forward();
  }

  @Override
  public void backward() {
    curveStepper.backward();
  }

  /**
   * During the first steps, this yields a fresh HybridCurveStepper restarted at the current
   * parameter; after the switch, it yields the copy made by the forward-difference stepper.
   */
  @Override
  public @NotNull CurveStepper<P, MP> copy() {
    return curveStepper.copy();
  }

  @Override
  public @Nullable CurveStepper<P, MP> threeHalvesBackThenInverted() {
    return curveStepper.threeHalvesBackThenInverted();
  }

  @Override
  public @Nullable CurveStepper<P, MP> oneHalfBackThenInverted() {
    return curveStepper.oneHalfBackThenInverted();
  }

  @Override
  public @Nullable CurveStepper<P, MP> oneHalfForwardThenInverted() {
    return curveStepper.oneHalfForwardThenInverted();
  }

  @Override
  public @Nullable CurveStepper<P, MP> oneQuarterBackThenHalfInverted() {
    return curveStepper.oneQuarterBackThenHalfInverted();
  }

  @Override
  public @Nullable CurveStepper<P, MP> oneQuarterForwardThenHalfInverted() {
    return curveStepper.oneQuarterForwardThenHalfInverted();
  }

  @Override
  public @Nullable CurveStepper<P, MP> withStepScaled(final double factor) {
    return curveStepper.withStepScaled(factor);
  }

  /**
   * Placeholder stepper for degree 2 and above. It counts steps from startParam, evaluates the
   * curve at each step index from 0 to degree, and then hands over to a forward-difference
   * stepper.
   */
  private class FirstSteps implements ForwardDifference<P, MP> {

    @NotNull
    private final PointAccess<P, MP, ?, ?, ?> pointAccess;
    private final int degree;
    private final double startParam;
    private final double stepSize;
    @NotNull
    private final P[] calculatedPoints;
    /**
     * Index into calculatedPoints. It may go negative after backward(); there is no upper cache
     * slot beyond degree.
     */
    private int step;

    private FirstSteps(final int degree, final double startParam, final double stepSize, final @NotNull PointAccess<P, MP, ?, ?, ?> pointAccess) {
      if (degree < 2) {
        throw new IllegalArgumentException("Degree has to be at least 2!");
      }
      this.degree = degree;
      this.startParam = startParam;
      this.stepSize = stepSize;
      this.pointAccess = pointAccess;
      this.calculatedPoints = pointAccess.makePointArray(degree+1);
      // Point 0 is evaluated eagerly so that getCurrentValue() works before any call to forward().
      this.calculatedPoints[0] = curve.apply(startParam);
    }

    @Override
    public @NotNull PointAccess<P, MP, ?, ?, ?> getPointAccess() {
      return pointAccess;
    }

    @Override
    public int getDegree() {
      return degree;
    }

    @Override
    public double getStepSize() {
      return stepSize;
    }

    @Override
    public double getCurrentParameter() {
      // Derived from the step count rather than accumulated, so backward() needs only to decrement
      // step.
      return startParam+step*stepSize;
    }

    @Override
    public @NotNull MP getCurrentValue() {
      return pointAccess.toMutable(getCurrentPointFromCalculated());
    }

    @Override
    public void forward() {
      step++;
      // Negative steps are not cached; their values are evaluated on demand.
      if (step < 0) return;
      if (step <= degree) {
        // A step revisited after backward() reuses the cached point instead of evaluating the
        // curve again.
        if (calculatedPoints[step] == null) {
          calculatedPoints[step] = curve.apply(getCurrentParameter());
        }
      } else if (step == degree+1) {
        // The new stepper starts at step degree, where the last cached point lies. The following
        // forward() brings it to step degree+1, which matches step.
        HybridCurveStepper.this.curveStepper = createFwdStepper();
        HybridCurveStepper.this.curveStepper.forward();
      }
    }

    @Override
    public void backward() {
      step--;
    }

    @Override
    public @NotNull CurveStepper<P, MP> withStepScaled(final double factor) {
      // Restarts with an empty cache, so the new stepper evaluates the curve again for its own
      // first steps.
      return new HybridCurveStepper<>(degree, getCurrentParameter(), stepSize*factor, pointAccess, curve);
    }

    @Override
    public @Nullable CurveStepper<P, MP> threeHalvesBackThenInverted() {
      // For example, at parameter 1.0 with step 0.2, the new stepper starts at 0.7 and moves by
      // -0.2.
      return new HybridCurveStepper<>(degree, getCurrentParameter()-1.5*stepSize, -stepSize, pointAccess, curve);
    }

    @Override
    public @Nullable CurveStepper<P, MP> oneHalfBackThenInverted() {
      return new HybridCurveStepper<>(degree, getCurrentParameter()-0.5*stepSize, -stepSize, pointAccess, curve);
    }

    @Override
    public @Nullable CurveStepper<P, MP> oneHalfForwardThenInverted() {
      return new HybridCurveStepper<>(degree, getCurrentParameter()+0.5*stepSize, -stepSize, pointAccess, curve);
    }

    @Override
    public @Nullable CurveStepper<P, MP> oneQuarterBackThenHalfInverted() {
      return new HybridCurveStepper<>(degree, getCurrentParameter()-0.25*stepSize, -0.5*stepSize, pointAccess, curve);
    }

    @Override
    public @Nullable CurveStepper<P, MP> oneQuarterForwardThenHalfInverted() {
      return new HybridCurveStepper<>(degree, getCurrentParameter()+0.25*stepSize, -0.5*stepSize, pointAccess, curve);
    }

    @Override
    public @NotNull CurveStepper<P, MP> copy() {
      return new HybridCurveStepper<>(degree, getCurrentParameter(), stepSize, pointAccess, curve);
    }

    private @NotNull P getCurrentPointFromCalculated() {
      // Outside the cache range, which before the switch happens only for negative steps, the
      // point is computed directly.
      if (step < 0 || step >= calculatedPoints.length) {
        return curve.apply(getCurrentParameter()); // emergency evaluation
      } else {
        assert calculatedPoints[step] != null;
        return calculatedPoints[step];
      }
    }

    /**
     * Each pass of the loop below replaces every list entry except the last by its difference to
     * its successor, then moves the last entry out. For degree 2 with cached points a, b and c,
     * the result is [c, c−b, c−2b+a]. These are the value and the differences at the last point,
     * which is why the new stepper starts at startParam+degree*stepSize.
     */
    private @NotNull ForwardDifference<P, MP> createFwdStepper() {
      // mutable copies of the calculated points, reduced in place to the finite differences
      final LinkedList<MP> list = new LinkedList<>();
      Indexable.viewArray(calculatedPoints).forEach(p-> list.add(pointAccess.makeMutablePointFrom(p)));
      final MP[] finiteDifferences = pointAccess.makeMutPointArray(degree+1);
      assert finiteDifferences.length == list.size();
      int index = 0;

      while (!list.isEmpty()) {
        MP last = null;
        // A single remaining entry is already the highest difference, so it is taken as it is.
        if (list.size() > 1) {
          for (MP next : list) {
            if (last != null) {
              pointAccess.directScaleAdd(last, -1.0, next);
            }
            last = next;
          }
        }
        // The last entry is never changed in its pass, so it is final and can be removed.
        finiteDifferences[index++] = list.removeLast();
      }
      assert index == finiteDifferences.length;

      // be careful: we are not allowed to change the finiteDifferences, even not in whole structure!
      return ForwardDifference.createFrom(curve, pointAccess, startParam+degree*stepSize, stepSize, finiteDifferences);
    }

  }

}
