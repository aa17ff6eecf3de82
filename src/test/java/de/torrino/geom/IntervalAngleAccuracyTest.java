/*
 * Tests periodic intersection and mapping of intervals, Angle arithmetic and comparison across
 * degrees and radians, and the epsilons that Accuracy gives in relative, absolute and
 * circle-segment form.
 */
package de.torrino.geom;

import de.torrino.generics.Indexable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IntervalAngleAccuracyTest {
  @Test
  void periodicIntersectSplitsAtPeriodEnd() {
    final Interval period = new BasicInterval(0, 10);
    // [8, 12] wraps in the period [0, 10] into [8, 10] and [0, 2], and the pieces come ordered by
    // start.
    final Indexable<Interval> pieces = new BasicInterval(8, 12).periodicIntersect(new BasicInterval(0, 10), period);
    assertEquals(2, pieces.size());
    assertTrue(Interval.equals(new BasicInterval(0, 2), pieces.get(0)));
    assertTrue(Interval.equals(new BasicInterval(8, 10), pieces.get(1)));
    // [13, 14] maps to [3, 4], which does not meet [1, 2], so there is no piece.
    assertEquals(0, new BasicInterval(1, 2).periodicIntersect(new BasicInterval(13, 14), period).size());
    // start and end are mapped separately, so a full period collapses
    final Interval mapped = new BasicInterval(5, 15).periodicMap1(period);
    assertEquals(5, mapped.getStart());
    assertEquals(5, mapped.getEnd());
    // restrict clamps 3.0 into [0, 1], which gives 1.0.
    assertEquals(1.0, Interval.ZERO_ONE.restrict(3.0));
  }

  @Test
  void anglesKeepTheirUnit() {
    final Angle a = Angle.degrees(90);
    // The check has no tolerance, so the cosine of 90 degrees must come out as exactly 0.0.
    assertEquals(0.0, a.cos());
    assertEquals(Math.PI / 2, a.radians(), 1e-15);
    // The sum 90 + 90 is read in degrees as 180.
    assertEquals(180.0, a.plus(Angle.radians(Math.PI / 2)).degrees(), 1e-12);
    // 360 degrees divided by 90 degrees gives 4.
    assertEquals(4.0, Angle.FULL_CIRCLE_DEGREES.div(a));
    // atan2 of (0, 0) returns the given fallback instance itself.
    assertSame(Angle.ZERO_RADIANS, Angle.atan2(0, 0, Angle.ZERO_RADIANS));
    // Equality holds across units.
    assertEquals(Angle.degrees(180), Angle.radians(Math.PI));
    // With true, 720 degrees clamps to 360 degrees and not to 0.
    assertEquals(360.0, Angle.degrees(720).clamped(true).degrees());
  }

  @Test
  void accuracyRelativeAndAbsolute() {
    // A relative accuracy scales with the size, 0.05 * 10 = 0.5, while an absolute one ignores the
    // size.
    assertEquals(0.5, Accuracy.relative(0.05).getEpsilon(10), 1e-15);
    assertEquals(0.05, Accuracy.absolute(0.05).getEpsilon(10), 1e-15);
    assertTrue(Accuracy.relative(0.1).asAbsolute(3).isAbsolute());
    // With 36 segments, each spans 10 degrees, so the chord misses the unit circle by at most 1 -
    // cos(5 degrees), that is 1 - cos(π / 36).
    assertEquals(1 - Math.cos(Math.PI / 36), Accuracy.fromCircleSegments(36).getEpsilon(1), 1e-15);
  }
}
