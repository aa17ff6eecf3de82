package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * A DS data value signed 64-bit integer.
 */
public class SignedLongDsValue implements DsValue<Long> {
  // ****************************************************************************
  // fields
  // ****************************************************************************
  private final long value;

  // ****************************************************************************
  // constructor
  // ****************************************************************************

  public SignedLongDsValue(long value) {
    this.value = value;
  }

  // ****************************************************************************
  // DsValue implementation
  // ****************************************************************************

  @Override
  @NotNull
  public DsValueType getValueType() {
    return DsValueType.Int64;
  }

  @Override
  public Long getData() {
    return value;
  }

  // ****************************************************************************
  // DxfWriteInterface implementation
  // ****************************************************************************

  /**
   * Prepares the writing of this property.<br>
   * This method should call {@link WritePreparator#addHandle(long)} for each internally used handle.
   *
   * @param preparator the preparator
   */
  @Override
  public void prepareWrite(@NotNull WritePreparator preparator) {
    // nothing to prepare
  }

  /**
   * Writes the simple property.
   *
   * @param writer the destination
   * @throws AcException if any exception occurs
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Written under group 160, the same code the Int64 reader checks for.
    writer.writeInt64(GROUP_CODE, value);
  }

  // ****************************************************************************
  // Object overrides
  // ****************************************************************************

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SignedLongDsValue that = (SignedLongDsValue) o;
    // Equal exactly when the long values match.
    return value == that.value;
  }

  @Override
  public int hashCode() {
    // The two 32-bit halves are folded with XOR, as Long.hashCode does: 1L << 32 hashes to 1.
    return (int) (value ^ (value >>> 32));
  }

  // ****************************************************************************
  // constants
  // ****************************************************************************

  /**
   * The group code of the group that holds the signed long.
   */
  public static final short GROUP_CODE = 160;
}
