package de.torrino.generics.mda;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;

/**
 * A one-dimensional array of elements with fixed size.
 * It may be a line of a {@link TwoDimensionalArray}, then changes go to that array.
 * @param <T> the element type
 */
public class OneDimensionalArray<T> extends Indexable.Base<T> {
  @NotNull
  private final Object[] elements;
  /** Internal position of the element with index 0. */
  private final int offset;
  /** Distance of the internal positions of neighbouring elements. */
  private final int step;
  private final int size;

  /**
   * Create an array holding the elements of the given indexable.
   * @param elements the elements
   */
  public OneDimensionalArray(@NotNull Indexable<? extends T> elements) {
    // The list's toArray gives this array its own storage, so later changes do not reach the
    // source indexable.
    this(elements.asList().toArray(), 0, 1, elements.size());
  }

  /**
   * Create an array working on a part of an internal array.
   * @param elements internal array
   * @param offset internal position of the element with index 0
   * @param step distance of the internal positions of neighbouring elements
   * @param size number of elements
   */
  OneDimensionalArray(@NotNull Object[] elements, int offset, int step, int size) {
    // The array is shared, not copied; a line of a TwoDimensionalArray writes straight into that
    // array's storage.
    this.elements = elements;
    this.offset = offset;
    this.step = step;
    this.size = size;
  }

  @Override
  public int size() {
    return size;
  }

  /**
   * Get the position of an element in the internal array.
   * @param index element index
   * @return internal position
   */
  private int position(int index) {
    // Checked against size, not the length of the shared array, so a line cannot reach into
    // neighbouring lines.
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException(String.format("index=%d for size %d", index, size));
    }
    // E.g. a column with offset 1 and step 4: index 2 is position 9.
    return offset + index * step;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get(int index) {
    return (T)elements[position(index)];
  }

  /**
   * Set the elements from the start, in the order of the given sequence.
   * @param values the new elements, at most {@link #size()} of them
   * @throws IndexOutOfBoundsException if there are more values than elements
   */
  public void setFrom(@NotNull Iterable<? extends T> values) {
    // Fewer values leave the remaining elements unchanged; with too many, the first size values
    // are already written when the exception is thrown.
    int index = 0;
    for (T value : values) {
      elements[position(index++)] = value;
    }
  }
}
