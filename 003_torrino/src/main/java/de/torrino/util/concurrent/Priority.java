package de.torrino.util.concurrent;

import de.torrino.annotation.NotNull;

/**
 * Priorities of tasks run by a {@link PriorityExecutor}, from lowest to highest.
 */
public enum Priority {
  Lowest,
  Lower,
  Low,
  MediumLow,
  Medium,
  MediumHigh,
  High,
  Higher,
  Highest;

  /**
   * Cached once, because values() returns a new copy on each call. The declaration order is the
   * priority order.
   */
  private static final Priority[] VALUES = values();

  /**
   * @return the next lower priority, or this if it is already the lowest
   */
  @NotNull
  public Priority decrease() {
    // Clamped: Lowest.decrease() and Highest.increase() return themselves.
    return ordinal() > 0 ? VALUES[ordinal() - 1] : this;
  }

  /**
   * @return the next higher priority, or this if it is already the highest
   */
  @NotNull
  public Priority increase() {
    return ordinal() < VALUES.length - 1 ? VALUES[ordinal() + 1] : this;
  }
}
