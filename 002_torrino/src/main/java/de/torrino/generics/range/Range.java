package de.torrino.generics.range;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A range of consecutive integers, from a start (included) to an end (excluded).
 */
public final class Range implements Iterable<Integer> {
  private final int start;
  private final int end;

  private Range(int start, int end) {
    this.start = start;
    this.end = end;
  }

  /**
   * Get the range of the indexes of a sequence with the given size.
   * @param size size of the sequence
   * @return range from {@code 0} (included) to {@code size} (excluded), empty for a size of {@code 0} or less
   */
  @NotNull
  public static Range indexes(int size) {
    return new Range(0, size);
  }

  @NotNull
  @Override
  public Iterator<Integer> iterator() {
    return new Iterator<Integer>() {
      private int next = start;

      @Override
      public boolean hasNext() {
        // Empty when end is at most start, so indexes(0) or indexes(-3) yields nothing.
        return next < end;
      }

      @Override
      public Integer next() {
        if (next >= end) {
          throw new NoSuchElementException();
        }
        // Returns the current value, then advances; next stops at end, so it never runs past it.
        return next++;
      }
    };
  }
}
