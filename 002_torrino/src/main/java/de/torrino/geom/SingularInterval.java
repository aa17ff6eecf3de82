/*
 * A degenerate interval holding one sane value used as both start and end; it is never unbound and
 * matches points only by exact equality.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.math.MathUtil;

public class SingularInterval extends Interval.Base
{
  private final double value;

  public SingularInterval(final double value)
  {
    // Negated and translated results pass through this check too, so they throw when the new value
    // is not sane.
    if (! MathUtil.isSane(value))
      throw new IllegalArgumentException("value has to be sane, but is " + value);
    this.value = value;
  }

  @Override
  public double getStart()
  {
    return value;
  }

  @Override
  public double getEnd()
  {
    return value;
  }

  @Override
  public boolean isUnbound()
  {
    return false;
  }

  @Override
  public boolean hasUnboundStart()
  {
    return false;
  }

  @Override
  public boolean hasUnboundEnd()
  {
    return false;
  }

  @Override
  public boolean isSingular()
  {
    return true;
  }

  @Override
  public boolean contains(final double point)
  {
    return point == value;
  }

  @NotNull
  @Override
  public Interval negated()
  {
    return new SingularInterval(- value);
  }

  @NotNull
  @Override
  public Interval translated(final double delta)
  {
    return new SingularInterval(value + delta);
  }

  @Override
  public double restrict(final double value)
  {
    // The argument is ignored: any input is clamped to the single value, e.g. restrict(7) on [3]
    // gives 3.
    return this.value;
  }

  @Override
  public String toString()
  {
    return "[" + value + "]";
  }
}
