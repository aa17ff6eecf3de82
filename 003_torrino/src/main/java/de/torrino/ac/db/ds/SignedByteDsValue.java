package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * A DS data value signed byte.
 */
public class SignedByteDsValue implements DsValue<Byte> {
  // ****************************************************************************
  // fields
  // ****************************************************************************
  private final byte value;

  // ****************************************************************************
  // constructor
  // ****************************************************************************

  /**
   * Creates a new instance.
   *
   * @param value the value of the property
   */
  public SignedByteDsValue(byte value) {
    this.value = value;
  }

  // ****************************************************************************
  // DsValue implementation
  // ****************************************************************************

  @Override
  @NotNull
  public DsValueType getValueType() {
    return DsValueType.Int8;
  }

  @Override
  public Byte getData() {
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
    // The byte is widened to a 16-bit group under code 281, so -1 is written as -1, not 255.
    writer.writeInt16(GROUP_CODE, value);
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

    SignedByteDsValue that = (SignedByteDsValue) o;
    // Equal exactly when the byte values match.
    return value == that.value;
  }

  @Override
  public int hashCode() {
    // Negative bytes give negative hashes, which is valid for hashCode.
    return value;
  }

  // ****************************************************************************
  // constants
  // ****************************************************************************

  /**
   * The group code of the group that holds the signed byte.
   */
  public static final short GROUP_CODE = 281;
}
