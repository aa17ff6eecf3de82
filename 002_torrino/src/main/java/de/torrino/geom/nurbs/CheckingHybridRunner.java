/*
 * Runs the adaptive refinement with a HybridCurveStepper, which carries its own point access,
 * curve, degree and step, so no knot vector or control polygon is held here. run inserts one
 * stepper point per step from start, advancing the stepper between insertions, and checks each
 * point against the deviation limit. It closes each run of failing points by passing a reversed,
 * half-step runner to the stack. Every follow-up gets a freshly built stepper, never a reused one
 * or direct calculation.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

import java.util.Locale;
import java.util.function.Consumer;

class CheckingHybridRunner<P extends Coordinates, MP extends MutableCoordinates> implements RecursiveFitPointRunner {
  @NotNull
  private final HybridCurveStepper<P, MP> stepper;

  @NotNull
  private final KnotVector.DoubleLinkedPoint<P> start;

  private final int steps;

  private final boolean runningForward;

  CheckingHybridRunner(@NotNull HybridCurveStepper<P, MP> stepper, @NotNull KnotVector.DoubleLinkedPoint<P> start, int steps) {
    if (steps <= 0) {
      throw new IllegalArgumentException("steps has to be positive, and not " + steps);
    }
    this.stepper = stepper;
    this.start = start;
    this.steps = steps;
    this.runningForward = (stepper.getStepSize() > 0);

    if (ControlPolygon.FWD_DIFF_CHECK) {
      // Check that the stepper is in center of start.
      KnotVector.DoubleLinkedPoint<P> last = runningForward ? start.next : start.previous;
      assert (last != null);
      final double u0 = start.uValue;
      final double u1 = last.uValue;
      // The stepper parameter must lie within 1e-8 of the neighbour spacing from the midpoint
      // between start and the next point in the running direction.
      if (Math.abs(0.5 * (u0 + u1) - stepper.getCurrentParameter()) > 1e-08 * Math.abs(u0 - u1)) {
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

    // Deviation is measured with the stepper's own point access.
    final PointAccess<P, MP, ?,?,?> pa = stepper.getPointAccess();
    final double delta = stepper.getStepSize();

    final int canStep = steps;
    for (int step = 0; step < canStep; step++) {
      last = last.insert(new KnotVector.DoubleLinkedPoint<>(stepper.getCurrentParameter(), stepper.getCurrentPoint()));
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
        if (!Double.isNaN(prevBad)) {
          final double deltaU = Math.abs(0.5 * delta);
          // Example: step 0.1, prevBad 0.3 and a passing point at 0.5 give s = round(0.2/0.05)+1 =
          // 5.
          final int s = (int) Math.round(Math.abs(last.uValue - prevBad) / deltaU) + 1;
          insertNewRunner(stack, last, straightLimit, s, true);
          prevBad = Double.NaN;
        }
      }
      // Advancing only between insertions keeps stepper and list position matched. It also leaves
      // the stepper on the final inserted parameter after the loop.
      if (step != steps - 1) {
        stepper.forward();
        last = runningForward ? last.next : last.previous;
        assert last != null;
      }
    }
    if (!Double.isNaN(prevBad)) {
      final double deltaU = Math.abs(0.5 * delta);
      // A trailing run gets one more step than a closed one: with the same numbers, s = 6.
      final int s = (int) Math.round(Math.abs(last.uValue - prevBad) / deltaU) + 2;
      final KnotVector.DoubleLinkedPoint<P> nl = runningForward ? last.next : last.previous;
      assert (nl != null);
      insertNewRunner(stack, nl, straightLimit, s, false);
    }
  }

  private void insertNewRunner( @NotNull Consumer<RecursiveFitPointRunner> stack,
                                @NotNull KnotVector.DoubleLinkedPoint<P> last,
                                double straightLimit,
                                int steps, boolean backward) {
    // The new stepper starts a quarter of the old step from the current parameter and runs back at
    // half the step. A current parameter of 0.5 with step 0.1 gives deltaU -0.05 and a start of
    // 0.475 when backward, or 0.525 for the trailing case.
    final double deltaU = -0.5 * stepper.getStepSize();
    final double su = backward ? 0.5 : -0.5;
    final HybridCurveStepper<P, MP> c1 = new HybridCurveStepper<>(stepper.getDegree(),
        stepper.getCurrentParameter() + deltaU * su,
        deltaU,
        stepper.getPointAccess(),
        stepper.getCurve());
    // Strictly below straightLimit the follow-up is a straight runner; otherwise it is another
    // checking runner, which may subdivide again.
    stack.accept(java.lang.Math.abs(deltaU) < straightLimit ?
        new StraightHybridRunner<>(c1, last, steps) :
        new CheckingHybridRunner<>(c1, last, steps));
  }

  @Override
  public String toString() {
    //noinspection HardCodedStringLiteral
    return String.format(Locale.US, "HYB?: %f -> %f, Δ=%f, #=%d",
        stepper.getCurrentParameter(),
        stepper.getCurrentParameter() + stepper.getStepSize() * (steps - 1),
        stepper.getStepSize(),
        steps);
  }

}
