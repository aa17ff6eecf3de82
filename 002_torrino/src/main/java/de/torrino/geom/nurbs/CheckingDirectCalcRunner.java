/*
 * Refines a sampled curve span by evaluating each new parameter directly from the knot vector and
 * control polygon and inserting the point into a doubly linked point list. run walks the list from
 * start in the direction given by the sign of deltaU, inserting one point per step and comparing
 * its squared deviation with the limit. Each contiguous run of failing points is handed to the
 * stack consumer as a new runner with half the step in the opposite direction, and insertNewRunner
 * picks the kind of runner.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Class holding data for a run of direct calculation curve fitting
 */
class CheckingDirectCalcRunner<P extends Coordinates, MP extends MutableCoordinates> implements RecursiveFitPointRunner {
  @NotNull
  private final KnotVector knotVector;

  @NotNull
  private final ControlPolygon<P, MP, ?, ?, ?> controlPolygon;

  @NotNull
  private final KnotVector.DoubleLinkedPoint<P> start;

  private final double startU;
  private final double deltaU;
  private final int steps;

  /**
   * Rejects a non-positive step count and a knot vector that does not fit the control polygon, so
   * run can evaluate points with calcPointNoCheck without checking each one.
   */
  CheckingDirectCalcRunner(@NotNull KnotVector knotVector, @NotNull ControlPolygon<P, MP, ?, ?, ?> controlPolygon, @NotNull KnotVector.DoubleLinkedPoint<P> start, double startU, double deltaU, int steps) {
    if (steps <= 0) {
      throw new IllegalArgumentException("steps has to be positive, and not " + steps);
    }

    if (!knotVector.isValidFor(controlPolygon)) {
      throw new IllegalArgumentException("Control polygon and knot vector are incompatible!");
    }

    this.knotVector = knotVector;
    this.controlPolygon = controlPolygon;
    this.start = start;
    this.startU = startU;
    this.deltaU = deltaU;
    this.steps = steps;
  }


  @NotNull
  protected KnotVector.DoubleLinkedPoint<P> getStart() {
    return start;
  }


  @Override
  public void run(@NotNull Consumer<RecursiveFitPointRunner> stack, double maxSquaredDeviation, double straightLimit) {
    KnotVector.DoubleLinkedPoint<P> last = getStart();
    // Holds the parameter of the first point in the current run of failing points, or NaN while no
    // run is open.
    double prevBad = Double.NaN;

    final double delta = deltaU;
    final PointAccess<P, MP, ?, ?, ?> pa = controlPolygon.getPointAccess();

    // A zero or negative deltaU counts as running backward, so the walk follows previous links.
    final boolean runningForward = (delta > 0);
    for (int step = 0; step < steps; step++) {
      final double u = startU + step * deltaU;
      last = last.insert(new KnotVector.DoubleLinkedPoint<>(u, knotVector.calcPointNoCheck(u, controlPolygon)));
      if (last.squaredDeviation(pa) > maxSquaredDeviation) {
        if (Double.isNaN(prevBad)) {
          prevBad = last.uValue;
        }
      } else {
        // A passing point closes a failing run, and the span from prevBad to here is resampled at
        // half the step in reverse. Example: delta 0.1, prevBad 0.3 and last at 0.5 give s =
        // round(0.2/0.05)+1 = 5 and a runner from 0.475 with step -0.05: 0.475, 0.425, 0.375,
        // 0.325, 0.275.
        if (!Double.isNaN(prevBad)) {
          //noinspection SuspiciousRoundingCalc
          final double deltaU = 0.5 * delta;
          final int s = (int) Math.round(Math.abs((last.uValue - prevBad) / deltaU)) + 1;
          insertNewRunner(stack, last, u - 0.25 * this.deltaU, -deltaU, s, pa, straightLimit);
          prevBad = Double.NaN;
        }
      }
      // The final step does not advance, so after the loop last is still the final inserted point,
      // which the trailing case measures from.
      if (step != steps - 1) {
        last = runningForward ? last.next : last.previous;
        assert last != null;
      }
    }
    // A failing run that reaches the end is closed here with one extra step, starting a quarter
    // step beyond the final parameter from the point past last. With the numbers above, s = 4+2 =
    // 6 from 0.525.
    if (!Double.isNaN(prevBad)) {
      final double u = startU + (steps - 1) * deltaU;
      //noinspection SuspiciousRoundingCalc
      final double deltaU = 0.5 * delta;
      final int s = (int) Math.round(Math.abs((last.uValue - prevBad) / deltaU)) + 2;
      insertNewRunner(stack, runningForward ? last.next : last.previous, u + 0.25 * this.deltaU, -deltaU, s, pa, straightLimit);
    }
  }

  /**
   * Steps whose size is at most straightLimit go to straight runners, and larger ones go to
   * checking runners. In both branches a forward-difference runner is used only if it is judged
   * faster and createFrom returns non-null; otherwise direct calculation is used.
   */
  private void insertNewRunner(@NotNull Consumer<RecursiveFitPointRunner> stack, @NotNull KnotVector.DoubleLinkedPoint<P> last, double startU, double deltaU, int steps, @NotNull PointAccess<P, MP, ?, ?, ?> pa, double straightLimit) {
    if (Math.abs(deltaU) <= straightLimit) {
      // straight cases
      if (ForwardDifference.isForwardDiffFaster(knotVector.getDegree(), pa.getNumberOfCoordinates(), steps)) {
        final ForwardDifference<P, MP> fd = ForwardDifference.createFrom(knotVector, controlPolygon, startU, deltaU);
        if (fd != null) {
          stack.accept(new StraightForwardRunner<>(last, fd, steps));
          return;
        }
      }
      stack.accept(new StraightDirectCalcRunner<>(knotVector, controlPolygon, last, startU, deltaU, steps));
    } else {
      if (ForwardDifference.isForwardDiffFaster(knotVector.getDegree(), pa.getNumberOfCoordinates(), steps)) {
        final ForwardDifference<P, MP> fd = ForwardDifference.createFrom(knotVector, controlPolygon, startU, deltaU);
        if (fd != null) {
          stack.accept(new CheckingForwardRunner<>(knotVector, controlPolygon, last, fd, steps));
          return;
        }
      }
      stack.accept(new CheckingDirectCalcRunner<>(knotVector, controlPolygon, last, startU, deltaU, steps));
    }
  }

  /**
   * Formats the covered parameter range, step and count with the US locale, so decimals use a dot.
   */
  @Override
  public String toString() {
    //noinspection HardCodedStringLiteral
    return String.format(Locale.US, "DIR?: %f -> %f, Δ=%f, #=%d", startU, startU + deltaU * (steps - 1), deltaU, steps);
  }

}
