package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Spliterator;
import java.util.function.Consumer;

/**
 * Spliterator over an index range of an {@link Indexable}.
 * @param <T> the element type
 */
class IndexableSpliterator<T> implements Spliterator<T> {
  @NotNull
  private final Indexable<T> indexable;
  private int index;
  private final int end;
  private final boolean immutable;

  /**
   * Constructor.
   * @param indexable  indexable to iterate over
   * @param start      start index (included)
   * @param end        end index (excluded)
   * @param immutable  is the indexable frozen?
   */
  IndexableSpliterator(@NotNull Indexable<T> indexable, int start, int end, boolean immutable) {
    this.indexable = indexable;
    this.index = start;
    this.end = end;
    this.immutable = immutable;
  }

  @Override
  public boolean tryAdvance(Consumer<? super T> action) {
    if (index < end) {
      action.accept(indexable.get(index++));
      return true;
    }
    return false;
  }

  @Override
  public Spliterator<T> trySplit() {
    // The unsigned shift keeps the midpoint correct even if index + end overflows. With index 0
    // and end 5, mid is 2: the prefix covers [0, 2) and this one keeps [2, 5).
    final int mid = (index + end) >>> 1;
    // Fewer than two remaining elements cannot be split.
    if (mid <= index) {
      return null;
    }
    final Spliterator<T> prefix = new IndexableSpliterator<>(indexable, index, mid, immutable);
    index = mid;
    return prefix;
  }

  @Override
  public long estimateSize() {
    return end - index;
  }

  @Override
  public int characteristics() {
    // SIZED only holds while the indexable keeps its size. IMMUTABLE is reported only when the
    // caller passed true.
    return immutable
            ? ORDERED | SIZED | SUBSIZED | IMMUTABLE
            : ORDERED | SIZED | SUBSIZED;
  }
}
