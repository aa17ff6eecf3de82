package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only access to primitive byte values by index.
 */
public interface ByteIndexable extends Iterable<Byte> {

  /**
   * Get the value at the given index.
   * @param index index, between {@code 0} (included) and {@link #size()} (excluded)
   * @return value at the given index
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  byte get(int index);

  /**
   * Get the number of values.
   * @return number of values
   */
  int size();

  /**
   * Is this indexable empty?
   * @return {@code true} if there are no values
   */
  default boolean isEmpty() {
    return size() == 0;
  }

  @NotNull
  @Override
  default Iterator<Byte> iterator() {
    return new Iterator<Byte>() {
      private int index = 0;

      @Override
      public boolean hasNext() {
        return index < size();
      }

      @Override
      public Byte next() {
        if (index >= size()) {
          throw new NoSuchElementException();
        }
        return get(index++);
      }
    };
  }

  /**
   * Get a view of a part of this indexable.
   * @param fromIndex first index of the part (included)
   * @param toIndex   last index of the part (excluded)
   * @return view of the part
   */
  @NotNull
  default ByteIndexable subSet(int fromIndex, int toIndex) {
    if (fromIndex < 0) {
      throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
    }
    if (toIndex > size()) {
      throw new IndexOutOfBoundsException("toIndex = " + toIndex);
    }
    // Equal indexes are allowed and give EMPTY.
    if (fromIndex > toIndex) {
      throw new IllegalArgumentException("fromIndex(" + fromIndex +
                                         ") > toIndex(" + toIndex + ")");
    }
    final int length = toIndex - fromIndex;
    // A view, not a copy: indexes are shifted by fromIndex and checked against the length fixed
    // here.
    return length == 0 ? EMPTY : new Base() {
      @Override
      public byte get(int index) {
        // Checked here so an index outside the part never reaches neighboring values of the base.
        if (index >= 0 && index < length) {
          return ByteIndexable.this.get(index + fromIndex);
        }
        throw new IndexOutOfBoundsException("No such element: " + index);
      }

      @Override
      public int size() {
        return length;
      }
    };
  }

  /**
   * Get a frozen version of this indexable, which does not change when this one changes.
   * @return frozen indexable, a copy or this one if it is frozen already
   */
  @NotNull
  default ByteIndexable frozen() {
    return IndexableHelper.frozenFromArray(toArray());
  }

  /**
   * Copy the values into a new array.
   * @return array with the values of this indexable
   */
  @NotNull
  default byte[] toArray() {
    final byte[] result = new byte[size()];
    for (int i = 0;  i < result.length;  ++i) {
      result[i] = get(i);
    }
    return result;
  }

  /**
   * Get the values as a string of hexadecimal digits, two for each byte.
   * @return hex string, e.g. {@code "00ff1a"}
   */
  @NotNull
  default String toHexString() {
    // Capacity for two digits per byte.
    final StringBuilder sb = new StringBuilder(2 * size());
    for (int i = 0;  i < size();  ++i) {
      // Masking stops sign extension, so byte -1 becomes 255 and prints as ff. Every byte gives
      // exactly two digits.
      sb.append(String.format("%02x", get(i) & 0xFF));
    }
    return sb.toString();
  }

  /**
   * Abstract base class with value semantics for {@link #equals(Object)} and {@link #hashCode()}.
   */
  abstract class Base implements ByteIndexable {
    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      // Accepts any ByteIndexable, so views and frozen copies with the same values compare equal.
      if (!(obj instanceof ByteIndexable)) {
        return false;
      }
      final ByteIndexable other = (ByteIndexable)obj;
      final int size = size();
      if (size != other.size()) {
        return false;
      }
      for (int i = 0;  i < size;  ++i) {
        if (Byte.compare(get(i), other.get(i)) != 0) {
          return false;
        }
      }
      return true;
    }

    @Override
    public int hashCode() {
      int hash = 1;
      for (int i = 0;  i < size();  ++i) {
        // Byte.hashCode is the value itself. For [1, -1] this gives 31 * 32 - 1 = 991.
        hash = 31 * hash + Byte.hashCode(get(i));
      }
      return hash;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("[");
      for (int i = 0;  i < size();  ++i) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(get(i));
      }
      return sb.append(']').toString();
    }
  }

  /** The empty indexable. */
  Base EMPTY = new Base() {
    @Override
    public byte get(int index) {
      throw new IndexOutOfBoundsException("Empty indexable has no element " + index);
    }

    @Override
    public int size() {
      return 0;
    }

    @NotNull
    @Override
    public ByteIndexable frozen() {
      return this;
    }
  };

  /**
   * View an array as an indexable. Changes of the array show through.
   * @param array array to view
   * @return indexable view
   */
  @NotNull
  static Base viewArray(@NotNull byte... array) {
    return new Base() {
      @Override
      public byte get(int index) {
        // An invalid index throws ArrayIndexOutOfBoundsException, a subclass of
        // IndexOutOfBoundsException.
        return array[index];
      }

      @Override
      public int size() {
        return array.length;
      }
    };
  }

  /**
   * Convert a string of hexadecimal digits, two for each byte, into bytes.
   * This is the inverse of {@link #toHexString()}.
   * @param hex hex string, upper or lower case
   * @return bytes
   * @throws IllegalArgumentException if the string has an odd length or contains other characters
   */
  @NotNull
  static byte[] bytesFromHexString(@NotNull String hex) {
    // Checked first so every byte gets both digits. An empty string gives an empty array.
    if (hex.length() % 2 != 0) {
      throw new IllegalArgumentException("Odd length of hex string: " + hex.length());
    }
    final byte[] result = new byte[hex.length() / 2];
    for (int i = 0;  i < result.length;  ++i) {
      // Character.digit returns -1 for a character without a hex value. It also accepts Unicode
      // digits outside ASCII, such as fullwidth ones.
      final int high = Character.digit(hex.charAt(2 * i), 16);
      final int low = Character.digit(hex.charAt(2 * i + 1), 16);
      if (high < 0  ||  low < 0) {
        throw new IllegalArgumentException("Not a hex digit pair at position " + 2 * i);
      }
      // Values 128 to 255 wrap to negative bytes: ff gives 255 and then -1.
      result[i] = (byte)(16 * high + low);
    }
    return result;
  }
}
