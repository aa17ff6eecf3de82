package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * A DS data value signed 32-bit integer.
 */
public class SignedIntDsValue implements DsValue<Integer> {
  // ****************************************************************************
  // fields
  // ****************************************************************************
  private final int value;

  // ****************************************************************************
  // constructor
  // ****************************************************************************

  public SignedIntDsValue(int value) {
    this.value = value;
  }

  // ****************************************************************************
  // DsValue implementation
  // ****************************************************************************

  @Override
  @NotNull
  public DsValueType getValueType() {
    return DsValueType.Int32;
  }

  @Override
  public Integer getData() {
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
    // Written under group 92, the same code the Int32 reader checks for.
    writer.writeInt32(GROUP_CODE, value);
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

    SignedIntDsValue that = (SignedIntDsValue) o;
    // Equal exactly when the int values match.
    return value == that.value;
  }

  @Override
  public int hashCode() {
    // The value itself is the hash, the same result as Integer.hashCode.
    return value;
  }

  // ****************************************************************************
  // constants
  // ****************************************************************************

  /**
   * The group code of the group that holds the signed integer.
   */
  public static final short GROUP_CODE = 92;
}
