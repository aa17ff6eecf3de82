/*
 * Holds one 16-bit value under a group code whose type must be 16-bit integer, boolean or 8-bit
 * integer, which the constructor checks, and writes it with writeInt16. Recoding picks the group
 * class from the target code's type, so the value moves into a 32-bit, 64-bit, boolean or 8-bit
 * group as needed.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

/***************************************************
 * 16-bit integer Group
 *
 * Accepts group codes of the types 16-bit integer,
 * boolean and 8-bit integer.
 **************************************************/
public class DxfInt16Group extends DxfGroup {
  /** Value of this Group */
  private final short value;

  /**
   * Simple constructor
   *
   * @param code   Group code
   * @param value  group value (16-bit integer)
   */
  public DxfInt16Group(final short code, final short value) {
    super(code);
    this.value = value;

    // Runs after super(code) because getType depends on the code set there; any other type throws
    // AcRuntimeException.
    switch (getType().getGroupType()) {
      case DxfGroupConstants.GROUP_TYPE_INT16:
      case DxfGroupConstants.GROUP_TYPE_BOOLEAN:
      case DxfGroupConstants.GROUP_TYPE_INT8:
        break;
      default:
        throw new AcRuntimeException("err!GroupCode", code, "INT16");
    }
  }

  @Override
  @NotNull
  public Object getContent() {
    // The value is autoboxed, so callers receive a Short.
    return this.value;
  }

  @Override
  public void write(@NotNull final DxfWriter writer) throws AcException {
    writer.writeInt16(getCode(), this.value);
  }

  /**
   * Return the contained value
   *
   * @return the contained value
   */
  public short getValue() {
    return this.value;
  }

  @Override
  @NotNull
  public DxfGroup getRecodedGroup(final short code)
  throws AcException {
    if (code == getCode())
      return this;

    switch (type(code).getGroupType()) {
      case DxfGroupConstants.GROUP_TYPE_INT16:
        return new DxfInt16Group(code, this.value);

      case DxfGroupConstants.GROUP_TYPE_INT32:
        // The short widens without change; for example, -5 becomes the int -5.
        return new DxfInt32Group(code, this.value);

      case DxfGroupConstants.GROUP_TYPE_INT64:
        return new DxfInt64Group(code, this.value);

      case DxfGroupConstants.GROUP_TYPE_BOOLEAN:
        // Any non-zero value maps to true; for example, 2 gives true and 0 gives false.
        return new DxfBooleanGroup(code, this.value != 0);

      case DxfGroupConstants.GROUP_TYPE_INT8:
        return new DxfInt8Group(code, this.value);

      default:
        // Other types still go through the constructor check above, which throws
        // AcRuntimeException for them.
        return new DxfInt16Group(code, this.value);
    }
  }

  @Override
  @NotNull
  public List<DxfGroup> flatten() {
    return Types.<DxfGroup>asList(this);
  }
}
