package de.torrino.generics.mda;

import de.torrino.annotation.NotNull;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A two-dimensional array of elements with fixed size.
 * <p>
 * The elements are kept in one array where the Y index runs fastest,
 * so element {@code (x, y)} is stored at {@code x * sizeY + y}.
 * New arrays are filled with {@code null}.
 * @param <T> the element type
 */
public class TwoDimensionalArray<T>
        extends TwoDimensionalReadAccess.Base<T>
        implements TwoDimensionalAccess<T> {
  private final int sizeX;
  private final int sizeY;
  @NotNull
  private final Object[] elements;

  /**
   * Create an array with all elements set to {@code null}.
   * @param sizeX size in X direction
   * @param sizeY size in Y direction
   * @throws IllegalArgumentException if a size is negative
   */
  public TwoDimensionalArray(int sizeX, int sizeY) {
    // Zero sizes are allowed and give an array with no elements.
    if (sizeX < 0 || sizeY < 0) {
      throw new IllegalArgumentException(String.format("Negative size %dx%d!", sizeX, sizeY));
    }
    this.sizeX = sizeX;
    this.sizeY = sizeY;
    elements = new Object[sizeX * sizeY];
  }

  /**
   * Create an array from a list of elements where the Y index runs fastest,
   * so element {@code (x, y)} is taken from index {@code x * sizeY + y}.
   * @param sizeX size in X direction
   * @param sizeY size in Y direction
   * @param elements the elements, {@code sizeX * sizeY} of them
   * @throws IllegalArgumentException if the number of elements does not match
   */
  public TwoDimensionalArray(int sizeX, int sizeY, @NotNull List<? extends T> elements) {
    this(sizeX, sizeY);
    if (elements.size() != this.elements.length) {
      throw new IllegalArgumentException(String.format("Need %dx%d elements, but got %d!",
                                                       sizeX, sizeY, elements.size()));
    }
    // Sizes match, so toArray writes into the existing storage instead of allocating a new array.
    // With sizeY 3, list index 4 becomes (1, 1).
    elements.toArray(this.elements);
  }

  /**
   * Create a copy of the given array.
   * The elements themselves are not copied.
   * @param source array to copy
   */
  public TwoDimensionalArray(@NotNull TwoDimensionalReadAccess<? extends T> source) {
    this(source.sizeX(), source.sizeY());
    // The source is read once per position, with Y running fastest.
    setAll(index -> source.getElementAt(index[0], index[1]));
  }

  @Override
  public int sizeX() {
    return sizeX;
  }

  @Override
  public int sizeY() {
    return sizeY;
  }

  /**
   * Get the position of an element in the internal array.
   * @param x index in X direction
   * @param y index in Y direction
   * @return internal position
   */
  private int position(int x, int y) {
    if (x < 0 || x >= sizeX || y < 0 || y >= sizeY) {
      throw new IndexOutOfBoundsException(String.format("(%d, %d) outside %dx%d", x, y, sizeX, sizeY));
    }
    // E.g. sizeY 4: (2, 1) is at 2 * 4 + 1 = 9.
    return x * sizeY + y;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T getElementAt(int x, int y) {
    return (T)elements[position(x, y)];
  }

  @Override
  public void setElementAt(T value, int x, int y) {
    elements[position(x, y)] = value;
  }

  /**
   * Set all elements, depending on their position.
   * @param provider gets the X and the Y index and returns the element
   */
  public void fillByIndex(@NotNull BiFunction<Integer, Integer, ? extends T> provider) {
    for (int x = 0;  x < sizeX;  ++x) {
      for (int y = 0;  y < sizeY;  ++y) {
        // Writes directly without the range check, since the loops stay in bounds. The provider is
        // called once per position, Y fastest.
        elements[x * sizeY + y] = provider.apply(x, y);
      }
    }
  }

  /**
   * Set all elements, depending on their position.
   * @param provider gets the indexes {@code {x, y}} and returns the element
   */
  public void setAll(@NotNull Function<int[], ? extends T> provider) {
    // A fresh index array per position, so a provider may keep it.
    fillByIndex((x, y) -> provider.apply(new int[] { x, y }));
  }

  /**
   * Replace each element by the result of a function.
   * @param changer gets each element and returns its replacement
   */
  @SuppressWarnings("unchecked")
  public void changeAll(@NotNull Function<? super T, ? extends T> changer) {
    // Storage order, which is also Y fastest.
    for (int i = 0;  i < elements.length;  ++i) {
      elements[i] = changer.apply((T)elements[i]);
    }
  }

  /**
   * Call a visitor for each element, with the Y index running fastest.
   * @param visitor gets each element
   */
  @SuppressWarnings("unchecked")
  public void visitAll(@NotNull Consumer<? super T> visitor) {
    for (Object element : elements) {
      visitor.accept((T)element);
    }
  }

  /**
   * Call a visitor for each element, with the Y index running fastest.
   * @param visitor gets each element and its indexes {@code {x, y}}
   */
  public void visitAll(@NotNull BiConsumer<? super T, int[]> visitor) {
    for (int x = 0;  x < sizeX;  ++x) {
      for (int y = 0;  y < sizeY;  ++y) {
        // A fresh index array per element, so the visitor may keep it.
        visitor.accept(getElementAt(x, y), new int[] { x, y });
      }
    }
  }

  /**
   * Get a copy of this array where each element is copied.
   * @param copier creates the copy of an element
   * @return new array of the same size
   */
  @NotNull
  public TwoDimensionalArray<T> getCopy(@NotNull Function<? super T, ? extends T> copier) {
    // The view maps on each access and the copy constructor reads each position once, so the
    // copier runs exactly once per element.
    return new TwoDimensionalArray<>(view(copier));
  }

  /**
   * Get a copy of this array with another size.
   * Elements at positions which exist in both arrays are taken over,
   * the others are created.
   * @param newSizeX size in X direction of the result
   * @param newSizeY size in Y direction of the result
   * @param provider gets the X and the Y index and returns an element for a new position
   * @return new array
   */
  @NotNull
  public TwoDimensionalArray<T> resized(int newSizeX, int newSizeY,
                                        @NotNull BiFunction<Integer, Integer, ? extends T> provider) {
    final TwoDimensionalArray<T> result = new TwoDimensionalArray<>(newSizeX, newSizeY);
    // Positions inside both sizes share their elements with this array; only new positions call
    // the provider, and shrinking drops the rest. E.g. 2x2 to 3x1: (0, 0) and (1, 0) are taken,
    // (2, 0) is created.
    result.fillByIndex((x, y) -> x < sizeX && y < sizeY
            ? getElementAt(x, y)
            : provider.apply(x, y));
    return result;
  }

  /**
   * Get the line with the given X index.
   * Changes of the line change this array.
   * @param x index in X direction
   * @return line of size {@link #sizeY()}
   */
  @NotNull
  public OneDimensionalArray<T> subAtX(int x) {
    if (x < 0 || x >= sizeX) {
      throw new IndexOutOfBoundsException(String.format("x=%d outside %dx%d", x, sizeX, sizeY));
    }
    // The line is the block starting at x * sizeY with step 1, sharing storage with this array.
    // E.g. sizeY 4, x 2: positions 8 to 11.
    return new OneDimensionalArray<>(elements, x * sizeY, 1, sizeY);
  }

  /**
   * Get the line with the given Y index.
   * Changes of the line change this array.
   * @param y index in Y direction
   * @return line of size {@link #sizeX()}
   */
  @NotNull
  public OneDimensionalArray<T> subAtY(int y) {
    if (y < 0 || y >= sizeY) {
      throw new IndexOutOfBoundsException(String.format("y=%d outside %dx%d", y, sizeX, sizeY));
    }
    // Elements of a Y line lie sizeY apart. E.g. sizeX 3, sizeY 4, y 1: positions 1, 5, 9.
    return new OneDimensionalArray<>(elements, y, sizeY, sizeX);
  }
}
