package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * A DS data value signed short.
 */
public class SignedShortDsValue implements DsValue<Short> {
  // ****************************************************************************
  // fields
  // ****************************************************************************
  private final short value;

  // ****************************************************************************
  // constructor
  // ****************************************************************************

  /**
   * Creates a new instance.
   *
   * @param value the value of the property
   */
  public SignedShortDsValue(short value) {
    this.value = value;
  }

  // ****************************************************************************
  // DsValue implementation
  // ****************************************************************************

  @Override
  @NotNull
  public DsValueType getValueType() {
    return DsValueType.Int16;
  }

  @Override
  public Short getData() {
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
    // Written under group 70, the same code the Int16 reader checks for.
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

    SignedShortDsValue that = (SignedShortDsValue) o;
    // Equal exactly when the short values match.
    return value == that.value;
  }

  @Override
  public int hashCode() {
    // The value itself is the hash, negative values included.
    return value;
  }

  // ****************************************************************************
  // constants
  // ****************************************************************************

  /**
   * The group code of the group that holds the signed short.
   */
  public static final short GROUP_CODE = 70;
}
