package de.torrino.generics.mda;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;

import java.util.Objects;
import java.util.function.Function;

/**
 * Read access to a two-dimensional array of elements.
 * <p>
 * Element {@code (x, y)} exists for {@code 0 <= x < sizeX()} and {@code 0 <= y < sizeY()}.
 * @param <T> the element type
 * @see TwoDimensionalAccess
 */
public interface TwoDimensionalReadAccess<T> {

  /**
   * Get the size in X direction (dimension 0).
   * @return size in X direction
   */
  int sizeX();

  /**
   * Get the size in Y direction (dimension 1).
   * @return size in Y direction
   */
  int sizeY();

  /**
   * Get the element at the given position.
   * @param x index in X direction
   * @param y index in Y direction
   * @return element at the given position
   * @throws IndexOutOfBoundsException if the position is outside
   */
  T getElementAt(int x, int y);

  /**
   * Get the size in the given dimension.
   * @param dimension {@code 0} for X, {@code 1} for Y
   * @return size in the given dimension
   * @throws IllegalArgumentException for any other dimension
   */
  default int getSize(int dimension) {
    switch (dimension) {
    case 0:
      return sizeX();
    case 1:
      return sizeY();
    default:
      throw new IllegalArgumentException("No dimension " + dimension + " in a two-dimensional array!");
    }
  }

  /**
   * Get the element at the given indexes.
   * @param indices the index in X direction, followed by the index in Y direction
   * @return element at the given position
   * @throws IllegalArgumentException if not exactly two indexes are given
   */
  default T getElement(@NotNull int... indices) {
    // Only the count is checked here; getElementAt checks the range.
    if (indices.length != 2) {
      throw new IllegalArgumentException("Need 2 indexes, but got " + indices.length + "!");
    }
    return getElementAt(indices[0], indices[1]);
  }

  /**
   * Get a view of all elements in one sequence.
   * The Y index runs fastest, so element {@code (x, y)} has the index {@code x * sizeY() + y}.
   * @return linear view
   */
  @NotNull
  default Indexable<T> linearized() {
    // Sizes are read once, so the view keeps the length it had when created. E.g. sizeY 3: index 7
    // is (2, 1).
    final int sizeY = sizeY();
    return Indexable.viewByIndex(sizeX() * sizeY, index -> getElementAt(index / sizeY, index % sizeY));
  }

  /**
   * Get a view of this array where every element is mapped.
   * The mapping is applied on each access.
   * @param mapper element mapper
   * @param <R> the element type of the view
   * @return mapped view
   */
  @NotNull
  default <R> TwoDimensionalReadAccess<R> view(@NotNull Function<? super T, ? extends R> mapper) {
    // Sizes and elements are read through on each call, so the view follows changes of this array.
    return new Base<R>() {
      @Override
      public int sizeX() {
        return TwoDimensionalReadAccess.this.sizeX();
      }

      @Override
      public int sizeY() {
        return TwoDimensionalReadAccess.this.sizeY();
      }

      @Override
      public R getElementAt(int x, int y) {
        return mapper.apply(TwoDimensionalReadAccess.this.getElementAt(x, y));
      }
    };
  }

  /**
   * Get a 1x1 array holding the given element.
   * @param element the one element
   * @param <E> the element type
   * @return array with the one element
   */
  @NotNull
  static <E> TwoDimensionalReadAccess<E> singleton(E element) {
    return new Base<E>() {
      @Override
      public int sizeX() {
        return 1;
      }

      @Override
      public int sizeY() {
        return 1;
      }

      @Override
      public E getElementAt(int x, int y) {
        // Only (0, 0) exists.
        if (x != 0 || y != 0) {
          throw new IndexOutOfBoundsException(String.format("(%d, %d) outside 1x1", x, y));
        }
        return element;
      }
    };
  }

  /**
   * Abstract base class for two-dimensional arrays with value semantics for
   * {@link #equals(Object)} and {@link #hashCode()}.
   * @param <T> the element type
   */
  abstract class Base<T> implements TwoDimensionalReadAccess<T> {
    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      // Any TwoDimensionalReadAccess with the same sizes and elements counts as equal, whatever
      // its class, e.g. a TwoDimensionalDoubleArray and a TwoDimensionalArray holding the same
      // Doubles.
      if (!(obj instanceof TwoDimensionalReadAccess)) {
        return false;
      }
      final TwoDimensionalReadAccess<?> other = (TwoDimensionalReadAccess<?>)obj;
      if (sizeX() != other.sizeX() || sizeY() != other.sizeY()) {
        return false;
      }
      for (int x = 0;  x < sizeX();  ++x) {
        for (int y = 0;  y < sizeY();  ++y) {
          if (!Objects.equals(getElementAt(x, y), other.getElementAt(x, y))) {
            return false;
          }
        }
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Depends only on the sizes and the elements in Y-fastest order, so equal Base instances get
      // equal hashes. E.g. 1x1 holding null: 31 * 1 + 1 = 32, then 31 * 32 + 0 = 992.
      int hash = 31 * sizeX() + sizeY();
      for (int x = 0;  x < sizeX();  ++x) {
        for (int y = 0;  y < sizeY();  ++y) {
          hash = 31 * hash + Objects.hashCode(getElementAt(x, y));
        }
      }
      return hash;
    }

    @Override
    public String toString() {
      // One bracket group per X line: 2x2 gives [[a, b], [c, d]], 0x0 gives [], 1x0 gives [[]].
      final StringBuilder sb = new StringBuilder("[");
      for (int x = 0;  x < sizeX();  ++x) {
        if (x > 0) {
          sb.append(", ");
        }
        sb.append('[');
        for (int y = 0;  y < sizeY();  ++y) {
          if (y > 0) {
            sb.append(", ");
          }
          sb.append(getElementAt(x, y));
        }
        sb.append(']');
      }
      return sb.append(']').toString();
    }
  }
}
