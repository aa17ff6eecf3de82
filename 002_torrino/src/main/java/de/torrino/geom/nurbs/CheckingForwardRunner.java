/*
 * Does the same adaptive refinement as direct calculation, but takes each new point from a
 * CurveStepper that advances incrementally instead of evaluating the curve afresh. The stepper's
 * current parameter must sit midway between start and its neighbour in the running direction. It
 * is advanced once between consecutive insertions, so stepper and list walk stay in lockstep.
 * Failing runs go to the stack as half-step runners, which reuse this stepper re-centred or fall
 * back to direct calculation. With ControlPolygon.FWD_DIFF_CHECK set, the constructor and every
 * insertion verify the centring and throw a RuntimeException on a mismatch.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

import java.util.Locale;
import java.util.function.Consumer;

class CheckingForwardRunner<P extends Coordinates, MP extends MutableCoordinates> implements RecursiveFitPointRunner {
  @NotNull
  private final KnotVector knotVector;

  @NotNull
  private final ControlPolygon<P, MP, ?, ?, ?> controlPolygon;

  @NotNull
  private final KnotVector.DoubleLinkedPoint<P> start;

  /**
   * Supplies the parameter and point for each insertion; run advances it, and the sign of its step
   * fixes runningForward.
   */
  @NotNull
  private final CurveStepper<P, MP> forwardDifference;

  private final int steps;

  private final boolean runningForward;

  CheckingForwardRunner(@NotNull KnotVector knotVector, @NotNull ControlPolygon<P, MP, ?, ?, ?> controlPolygon, @NotNull KnotVector.DoubleLinkedPoint<P> start, @NotNull CurveStepper<P, MP> forwardDifference, int steps) {
    if (steps <= 0) {
      throw new IllegalArgumentException("steps has to be positive, and not " + steps);
    }
    this.knotVector = knotVector;
    this.controlPolygon = controlPolygon;
    this.start = start;
    this.forwardDifference = forwardDifference;
    this.steps = steps;
    // Direction is fixed once from the sign of the stepper's step; a zero step counts as backward.
    this.runningForward = (forwardDifference.getStepSize() > 0);

    if (ControlPolygon.FWD_DIFF_CHECK) {
      // Check that forwardDifference is in center of start.
      KnotVector.DoubleLinkedPoint<P> last = runningForward ? start.next : start.previous;
      assert (last != null);
      final double u0 = start.uValue;
      final double u1 = last.uValue;
      // The tolerance is relative to the neighbour spacing: with spacing 0.1, the parameter may
      // differ from the midpoint by at most 1e-9.
      if (Math.abs(0.5 * (u0 + u1) - forwardDifference.getCurrentParameter()) > 1e-08 * Math.abs(u0 - u1)) {
        throw new RuntimeException("FWD: Initialization error: fwd not in center!");
      }
    }
  }


  @NotNull
  protected KnotVector.DoubleLinkedPoint<P> getStart() {
    return start;
  }

  @Override
  public void run(@NotNull Consumer<RecursiveFitPointRunner> stack, double maxSquaredDeviation, double straightLimit) {
    KnotVector.DoubleLinkedPoint<P> last = getStart();
    double prevBad = Double.NaN;

    final PointAccess<P, MP, ?, ?, ?> pa = controlPolygon.getPointAccess();
    final double delta = forwardDifference.getStepSize();

    final int canStep = steps;
    for (int step = 0; step < canStep; step++) {
      // The stepper is not advanced before the first insertion, so the first point uses the
      // parameter the stepper was built with.
      last = last.insert(new KnotVector.DoubleLinkedPoint<>(forwardDifference.getCurrentParameter(), forwardDifference.getCurrentPoint()));
      if (ControlPolygon.FWD_DIFF_CHECK) {
        // Check that every newly inserted point is in center of the neighbors.
        if (last.previous == null || last.next == null) {
          throw new RuntimeException("FWD: Add linked point at start or end!");
        }
        final double u0 = last.previous.uValue;
        final double u1 = last.next.uValue;
        if (Math.abs(0.5 * (u0 + u1) - last.uValue) > 1e-08 * (u1 - u0)) {
          //noinspection HardCodedStringLiteral
          throw new RuntimeException(String.format("FWD: uncentered value %f between %f and %f!", last.uValue, u0, u1));
        }
      }
      if (last.squaredDeviation(pa) > maxSquaredDeviation) {
        if (Double.isNaN(prevBad)) {
          prevBad = last.uValue;
        }
      } else {
        // Step count as in direct calculation: delta 0.1, prevBad 0.3 and a passing point at 0.5
        // give s = round(0.2/0.05)+1 = 5.
        if (!Double.isNaN(prevBad)) {
          final double deltaU = Math.abs(0.5 * delta);
          final int s = (int) Math.round(Math.abs(last.uValue - prevBad) / deltaU) + 1;
          insertNewRunner(stack, last, pa, straightLimit, s, true);
          prevBad = Double.NaN;
        }
      }
      if (step != steps - 1) {
        // forward is skipped after the final step, so at the end the stepper's current parameter
        // still belongs to last. insertNewRunner uses that parameter as its anchor.
        forwardDifference.forward();
        last = runningForward ? last.next : last.previous;
        assert last != null;
      }
    }
    if (!Double.isNaN(prevBad)) {
      final double deltaU = Math.abs(0.5 * delta);
      final int s = (int) Math.round(Math.abs(last.uValue - prevBad) / deltaU) + 2;
      // The trailing follow-up starts from the point past last; the assert requires the list to
      // extend beyond the sampled span.
      final KnotVector.DoubleLinkedPoint<P> nl = runningForward ? last.next : last.previous;
      assert (nl != null);
      insertNewRunner(stack, nl, pa, straightLimit, s, false);
    }
  }

  private void insertNewRunner(@NotNull Consumer<RecursiveFitPointRunner> stack,
                               @NotNull KnotVector.DoubleLinkedPoint<P> last,
                               @NotNull PointAccess<P, MP, ?, ?, ?> pa,
                               double straightLimit,
                               int steps, boolean backward) {
    // Follow-ups always run at half the step in the opposite direction, offset a quarter of the
    // old step. Example: step 0.1 at parameter 0.5 gives deltaU -0.05 and a start of 0.475 when
    // backward, or 0.525 otherwise, the same offsets as direct calculation.
    final double deltaU = -0.5 * forwardDifference.getStepSize();
    // Only steps strictly below straightLimit count as straight.
    if (java.lang.Math.abs(deltaU) < straightLimit) {
      // straight cases
      if (ForwardDifference.isForwardTransformFaster(knotVector.getDegree(), pa.getNumberOfCoordinates(), steps)) {
        // Okay, that's a slightly "dirty" hack: We want to re-center the newly created curvestepper.
        // Thus we can exploit the internal knowledge that the current curvestepper could be re-used. :-)
        final CurveStepper<P, MP> fwd = backward ? forwardDifference.oneQuarterBackThenHalfInverted() : forwardDifference.oneQuarterForwardThenHalfInverted();
        stack.accept(new StraightForwardRunner<>(last, fwd, steps));
      } else {
        // backward is true when a passing point closed the run, so the start lies a quarter step
        // from the current parameter toward prevBad.
        final double su = backward ? 0.5 : -0.5;
        stack.accept(new StraightDirectCalcRunner<>(knotVector, controlPolygon, last, forwardDifference.getCurrentParameter() + deltaU * su, deltaU, steps));
      }
    } else {
      // not really straight cases
      if (ForwardDifference.isForwardTransformFaster(knotVector.getDegree(), pa.getNumberOfCoordinates(), steps)) {
        // Okay, that's a slightly "dirty" hack: We want to re-center the newly created curvestepper.
        // Thus we can exploit the internal knowledge that the current curvestepper could be re-used. :-)
        final CurveStepper<P, MP> fwd = backward ? forwardDifference.oneQuarterBackThenHalfInverted() : forwardDifference.oneQuarterForwardThenHalfInverted();
        stack.accept(new CheckingForwardRunner<>(knotVector, controlPolygon, last, fwd, steps));
      } else {
        final double su = backward ? 0.5 : -0.5;
        stack.accept(new CheckingDirectCalcRunner<>(knotVector, controlPolygon, last, forwardDifference.getCurrentParameter() + deltaU * su, deltaU, steps));
      }
    }
  }

  @Override
  public String toString() {
    //noinspection HardCodedStringLiteral
    return String.format(Locale.US, "FWD?: %f -> %f, Δ=%f, #=%d",
        forwardDifference.getCurrentParameter(),
        forwardDifference.getCurrentParameter() + forwardDifference.getStepSize() * (steps - 1),
        forwardDifference.getStepSize(),
        steps);
  }

}
