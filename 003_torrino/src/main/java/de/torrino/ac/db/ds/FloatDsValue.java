package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * A DS data value 32-bit float.
 */
public class FloatDsValue implements DsValue<Float> {
  // ****************************************************************************
  // fields
  // ****************************************************************************
  private final float value;

  // ****************************************************************************
  // constructor
  // ****************************************************************************

  /**
   * Creates a new instance.
   *
   * @param value the value of the property
   */
  public FloatDsValue(float value) {
    this.value = value;
  }

  // ****************************************************************************
  // DsValue implementation
  // ****************************************************************************

  @Override
  @NotNull
  public DsValueType getValueType() {
    return DsValueType.Float32;
  }

  @Override
  public Float getData() {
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
    // Written under group 41, which is also the code the Float32 reader accepts.
    writer.writeFloat(GROUP_CODE, value);
  }

  // ****************************************************************************
  // Object overrides
  // ****************************************************************************

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    FloatDsValue that = (FloatDsValue) o;
    // Float.compare makes NaN equal to NaN and keeps 0.0f and -0.0f apart, unlike the == operator.
    return Float.compare(that.value, value) == 0;
  }

  @Override
  public int hashCode() {
    // -0.0f == +0.0f is true, so both zeros hash to 0. That stays consistent with equals, since
    // values that are unequal may share a hash. floatToIntBits maps every NaN to one bit pattern,
    // matching equals.
    return value != +0.0f ? Float.floatToIntBits(value) : 0;
  }

  // ****************************************************************************
  // constants
  // ****************************************************************************

  /**
   * The group code of the group that holds the 32-bit float.
   */
  public static final short GROUP_CODE = 41;
}
