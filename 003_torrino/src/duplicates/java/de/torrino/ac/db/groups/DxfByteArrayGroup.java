package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.util.Arrays;
import java.util.List;

/***************************************************
 * Byte-Array-Group
 *
 **************************************************/
public final class DxfByteArrayGroup extends DxfGroup {
  /** The bytes belonging to this group. */
  private final byte[] array;

  /**
   * Creates a new group containing a copy of the given bytes.
   *
   * @param code The group code
   *
   * @param bytes  The byte content
   */
  public DxfByteArrayGroup(final short code, final byte[] bytes) {
    super(code);
    // The bytes are copied so later changes to the caller's array do not change this group; a null
    // array throws.
    this.array = new byte[bytes.length];
    System.arraycopy(bytes, 0, this.array, 0, bytes.length);
    // The type check runs after the copy, so an invalid code only fails after the allocation.
    if (getType().getGroupType() != DxfGroupConstants.GROUP_TYPE_BYTEARR) {
      throw new AcRuntimeException("err!GroupCode", code, "BYTEARRAY");
    }
  }

  @Override
  @NotNull
  public Object getContent() {
    // The wrapper holds the internal array itself, not a copy, and its toString shows it as hex.
    return new ByteArrayWrapper(this.array);
  }

  @Override
  public void write(@NotNull final DxfWriter writer) throws AcException {
    writer.write(getCode(), this.array);
  }

  /***************************************************
   * Return the contained value
   *
   * @return the contained value
   **************************************************/
  public byte[] getValue() {
    // A fresh copy is returned each time so callers cannot change the stored bytes.
    final byte[] out = new byte[this.array.length];
    System.arraycopy(this.array, 0, out, 0, out.length);
    return out;
  }

  @Override
  @NotNull
  public DxfGroup getRecodedGroup(final short code)
  throws AcException {
    // The constructor copies the array again, so a recoded group never shares storage with this
    // one.
    return (code == getCode() ? this : new DxfByteArrayGroup(code, this.array));
  }

  @Override
  @NotNull
  public List<DxfGroup> flatten() {
    return Types.<DxfGroup>asList(this);
  }

  @Override
  public boolean equals(final Object obj) {
    // Only another byte array group is compared by content; anything else uses the inherited
    // equality.
    if (!(obj instanceof DxfByteArrayGroup)) {
      return super.equals(obj);
    }
    final DxfByteArrayGroup otherGroup = (DxfByteArrayGroup) obj;
    return getCode() == otherGroup.getCode() && Arrays.equals(this.array, otherGroup.array);
  }

  /** Two-digit uppercase hex representations of all byte values. */
  private static final String[] HEX_CODES = new String[256];

  static {
    // The table is filled once so formatting a byte is a plain lookup, e.g. index 10 gives "0A".
    for (int i = 0; i < HEX_CODES.length; ++i) {
      HEX_CODES[i] = String.format("%02X", i);
    }
  }

  /**
   * Formats a byte array to a String.
   * Contrary to the "normal" ASCII representation, this method prints out a hex-code of each character
   * as a pair of two hexadecimal numbers.
   * @param bytes The bytes to convert to a String.
   * @return A {@code String} which is a representation of the bytes, or {@code null} if {@code bytes} is {@code null}
   */
  @Nullable
  public static String toString(@Nullable byte[] bytes) {
    return bytes == null ? null : toString(bytes, 0, bytes.length);
  }

  /**
   * Formats a byte array to a String.
   * Contrary to the "normal" ASCII representation, this method prints out a hex-code of each character
   * as a pair of two hexadecimal numbers.
   * @param bytes The bytes to convert to a String.
   * @param startIndex The start of the range. Using {@code 0} means to use the first byte of the array.
   * @param length The number of bytes to convert.
   * @return A {@code String} which is a representation of the bytes.
   */
  @NotNull
  public static String toString(@NotNull byte[] bytes, int startIndex, int length) {
    // Each byte gives exactly two characters, so 2 * length is the final size.
    StringBuilder sb = new StringBuilder(2 * length);  // avoid resizing for a string containing only hex-digits
    // The range is not checked; a start or length past the end of the array throws
    // ArrayIndexOutOfBoundsException.
    for (int i = startIndex, end = startIndex + length; i < end; ++i)
      sb.append(HEX_CODES[bytes[i] & 0xFF]);
    return sb.toString();
  }

  /**
   * Converts a single byte to a string. That string is - by itself - not very useful, but it might be combined with others.
   *
   * @param singleByte The byte to encode.
   * @return A hexadecimal representation of the given number.
   */
  @NotNull
  public static String byteToString(byte singleByte) {
    // Masking with 0xFF maps negative bytes to 0..255, e.g. -1 gives "FF".
    return HEX_CODES[singleByte & 0xFF];
  }

  /**
   * Converts a single byte - represented as a {@code int} - to a string.
   * That string is - by itself - not very useful, but it might be combined with others.
   * Only the lowest 8 bits of the value are used.
   *
   * @param singleByte The byte to encode.
   * @return A hexadecimal representation of the given number.
   */
  @NotNull
  public static String byteToString(int singleByte) {
    // Only the low 8 bits are used, so 256 gives "00" and 0x1AB gives "AB".
    return HEX_CODES[singleByte & 0xFF];
  }

  public static class ByteArrayWrapper {
    private final byte[] wrappedArray;

    ByteArrayWrapper(byte[] wrappedArray) {
      this.wrappedArray = wrappedArray;
    }

    @Override
    public String toString() {
      return DxfByteArrayGroup.toString(this.wrappedArray);
    }

    public byte[] getWrappedArray() {
      return wrappedArray;
    }
  }
}
