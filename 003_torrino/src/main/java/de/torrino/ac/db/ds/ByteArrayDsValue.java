package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

import java.util.Arrays;

/**
 * A basic {@link DsValue} of type <code>byte[]</code>.
 */
public class ByteArrayDsValue implements DsValue<byte[]> {

  /** The TC group code used for the length of the byte array contained in this value (type). */
  public static final short LENGTH_GROUP_CODE = 94;
  /** The TC group code used for the bytes contained in this value (type). */
  public static final short ARRAY_GROUP_CODE = 310;

  private final byte[] value;

  /**
   * Creates a basic <code>byte[]</code> based {@link DsValue} object.
   * @param value the contained value
   */
  public ByteArrayDsValue(final byte[] value) {
    // The array is kept without copying, so later changes by the caller show through getData,
    // equals and hashCode.
    this.value = value;
  }


  @Override
  @NotNull
  public DsValueType getValueType() {
    return DsValueType.ByteArray;
  }

  @Override
  public byte[] getData() {
    return value;
  }

  @Override
  public void prepareWrite(@NotNull final WritePreparator preparator) {
    // nothing to do here
  }

  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    // The length group 94 must come before the 310 data. The byte array handler needs it first to
    // open its buffer.
    writer.writeInt32(LENGTH_GROUP_CODE, value.length);
    writer.write(ARRAY_GROUP_CODE, value);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ByteArrayDsValue that = (ByteArrayDsValue) o;

    // Compares contents, so distinct arrays with the same bytes are equal, matching the
    // Arrays.hashCode below.
    if (!Arrays.equals(this.value, that.value)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(this.value);
  }
}
