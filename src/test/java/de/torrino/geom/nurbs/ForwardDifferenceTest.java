/*
 * Runs the demo main of ForwardDifference with System.out captured and checks what it prints. It
 * then drives the degree-9 forward-difference stepper over a random Bézier curve. The stepper's
 * points are compared with direct evaluation after plain steps, after halving the step and after
 * turning around.
 */
package de.torrino.geom.nurbs;

import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint2D;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ForwardDifferenceTest {
  @Test
  void mainPrintsSteppedAndDirectPoints() {
    final PrintStream out = System.out;
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // The output is redirected into a buffer and restored in finally, so an exception in main
    // cannot leave later tests printing into it.
    System.setOut(new PrintStream(buffer, true));
    try {
      ForwardDifference.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    final String text = buffer.toString();
    // The output must begin at parameter 0.0 and must not contain NaN anywhere.
    assertTrue(text.startsWith("0.0:"), text);
    assertFalse(text.contains("NaN"), text);
  }

  /** The degree 9 stepper follows the curve when stepping, rescaling and turning around. */
  @Test
  void degree9StepperFollowsBezierCurve() {
    // A fixed seed makes the ten control points, and so the curve, the same on every run; ten
    // points give degree 9, with coordinates in [-10, 10).
    final Random r = new Random(1L);
    final List<ImmutablePoint2D> p = new ArrayList<>();
    for (int i = 0; i < 10; ++i) {
      p.add(new ImmutablePoint2D(20.0 * r.nextDouble() - 10.0, 20.0 * r.nextDouble() - 10.0));
    }
    final NonRationalBezierSegment2D bezier = new NonRationalBezierSegment2D(p);
    CurveStepper<?, ?> stepper = new ForwardDifference9<>(bezier.getNurbsKnotVector(), bezier.getNurbsControlPolygon(), 0.0, 0.05);
    // Eight steps of 0.05 from 0 reach u = 0.4.
    for (int i = 0; i < 8; ++i) {
      stepper.forward();
    }
    assertNear(bezier.calcPoint(0.4), stepper);
    // Halving gives a step of 0.025, so four more steps reach 0.4 + 0.1 = 0.5.
    stepper = stepper.withStepScaled(0.5);
    for (int i = 0; i < 4; ++i) {
      stepper.forward();
    }
    assertNear(bezier.calcPoint(0.5), stepper);
    // withStepScaled returns a CurveStepper, so it is cast back to reach
    // oneHalfForwardThenInverted; half a step lands at 0.5125, and the inverted step of 0.025 then
    // goes back to 0.4875.
    final ForwardDifference9<?, ?> turned = (ForwardDifference9<?, ?>) ((ForwardDifference9<?, ?>) stepper).oneHalfForwardThenInverted();
    assertNear(bezier.calcPoint(0.5125), turned);
    turned.forward();
    assertNear(bezier.calcPoint(0.4875), turned);
  }

  /**
   * The current point is cast to IPoint2D because the stepper runs on a 2D control polygon, and a
   * distance below 1e-6 allows for rounding accumulated over the steps.
   */
  private static void assertNear(IPoint2D expected, CurveStepper<?, ?> stepper) {
    final IPoint2D actual = (IPoint2D) stepper.getCurrentPoint();
    assertTrue(actual.minus(expected).length() < 1e-6, expected + " != " + actual);
  }
}
