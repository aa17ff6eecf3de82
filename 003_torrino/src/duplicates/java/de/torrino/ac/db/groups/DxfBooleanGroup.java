package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

/***************************************************
 * Boolean Group
 *
 * Accepts group codes of the types 16-bit integer,
 * boolean and 8-bit integer.
 **************************************************/
public final class DxfBooleanGroup extends DxfGroup {
  /** Value of this Group */
  private final boolean value;
  /** number for a false value */
  public static final short BOOLEAN_FALSE = 0;
  /** number for a true value */
  public static final short BOOLEAN_TRUE = 1;

  /***************************************************
   * Simple constructor
   *
   * @param code      Group code
   * @param intValue  group value (boolean)
   **************************************************/
  public DxfBooleanGroup(final short code, final short intValue) {
    // Any nonzero value counts as true, e.g. 2 or -1 both become true.
    this(code, intValue != BOOLEAN_FALSE);
  }

  /***************************************************
   * Simple constructor
   *
   * @param code      Group code
   * @param value  group value (boolean)
   **************************************************/
  public DxfBooleanGroup(final short code, final boolean value) {
    super(code);
    this.value = value;

    // The value is stored first; codes whose type is not boolean, 8-bit or 16-bit are then
    // rejected with a runtime exception.
    switch (getType().getGroupType()) {
      case DxfGroupConstants.GROUP_TYPE_BOOLEAN:
      case DxfGroupConstants.GROUP_TYPE_INT8:
      case DxfGroupConstants.GROUP_TYPE_INT16:
        break;
      default:
        throw new AcRuntimeException("err!GroupCode", code, "BOOLEAN");
    }
  }

  @Override
  @NotNull
  public Object getContent() {
    return Boolean.valueOf(this.value);
  }

  @Override
  public void write(@NotNull DxfWriter writer) throws AcException {
    writer.write(getCode(), this.value);
  }

  /***************************************************
   * Return the contained value
   *
   * @return the contained value
   **************************************************/
  public boolean getValue() {
    return this.value;
  }

  @Override
  @NotNull
  public DxfGroup getRecodedGroup(final short code)
  throws AcException {
    // Recoding to another code still runs the constructor type check, so an invalid code throws.
    return (code == getCode() ? this : new DxfBooleanGroup(code, this.value));
  }

  @Override
  @NotNull
  public List<DxfGroup> flatten() {
    return Types.<DxfGroup>asList(this);
  }
}
