package de.torrino.geom.curve;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Interval;
import de.torrino.geom.SimpleBounds2D;

/**
 * Abstract base class for {@link Segment}s that
 * knows about {@code t}-values in {@code [0 .. 1]} and how to create a bounding box.
 *
 */
abstract class AbstractBasicSegment implements Segment
{

  /**
   * Tolerance that lets parameters slightly outside [0, 1], caused by rounding, still count as
   * valid.
   */
  protected static final double PARAM_EPSILON = 1e-8;
  @NotNull
  protected static final Interval SEGMENT_INTERVAL = Interval.ZERO_ONE;
  @NotNull
  protected static final Interval VALIDITY_INTERVAL = Interval.create(-PARAM_EPSILON, 1 + PARAM_EPSILON);

  private Bounds2D bounds;

  @Override
  @NotNull
  public synchronized Bounds2D getExactBounds()
  {
    // Computed lazily once and cached. The method is synchronized so that concurrent first calls
    // do not build the bounds twice. The cache assumes the segment's geometry never changes.
    if (bounds == null)
    {
      final BoundingBox2D bb = new BoundingBox2D();
      addExactBounds(bb);
      // A box that received no valid points is stored as INVALID, so the computation is not
      // repeated.
      bounds = bb.isValid() ? new SimpleBounds2D(bb.getMinimalCorner(), bb.getMaximalCorner()) : Bounds2D.INVALID;
    }
    return bounds;
  }

  /**
   * Check if a parameter is valid, i.e. in [0..1] (with some epsilon tolerance)
   *
   * @param parameter the parameter to be checked
   * @return {@code true} when valid
   */
  static boolean isValidParameter(double parameter)
  {
    return VALIDITY_INTERVAL.contains(parameter);
  }

  /**
   * Restrict {@link DoublePair} to {@code [0 .. 1] x [0 .. 1]}
   *
   * @param p the double pair to restrict
   * @return the restricted {@link DoublePair}
   */
  @NotNull
  static DoublePair restrictParamPair(@NotNull DoublePair p)
  {
    final double t0 = SEGMENT_INTERVAL.restrict(p.first);
    final double t1 = SEGMENT_INTERVAL.restrict(p.second);
    // The original pair is returned when neither value moved, which avoids an allocation; e.g.
    // (0.2, 1.3) becomes (0.2, 1.0), while (0.2, 0.7) is returned unchanged.
    return (t0 == p.first && t1 == p.second) ? p : new DoublePair(t0, t1);
  }
}
