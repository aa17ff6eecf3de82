package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

/***************************************************
 * 32-bit integer Group<br>
 *
 * Accepts only group codes of the 32-bit integer type.
 *
 **************************************************/
public class DxfInt32Group extends DxfGroup {
  /** Value of this Group */
  private final int value;

  /***************************************************
   * Simple constructor
   *
   * @param code      Group code
   * @param value  group value (32-bit integer)
   **************************************************/
  public DxfInt32Group(final short code, final int value) {
    super(code);
    this.value = value;

    // Only 32-bit codes are accepted; a 16-bit value must be recoded through DxfInt16Group
    // instead.
    if (getType().getGroupType() != DxfGroupConstants.GROUP_TYPE_INT32) {
      throw new AcRuntimeException("err!GroupCode", code, "INT32");
    }
  }

  @Override
  @NotNull
  public Object getContent() {
    return Integer.valueOf(this.value);
  }

  @Override
  public void write(@NotNull final DxfWriter writer) throws AcException {
    writer.writeInt32(getCode(), this.value);
  }

  /***************************************************
   * Return the contained value
   *
   * @return the contained value
   **************************************************/
  public int getValue() {
    return this.value;
  }

  @Override
  @NotNull
  public DxfGroup getRecodedGroup(final short code)
  throws AcException {
    // Recoding keeps the int value, so the new code must also be a 32-bit code or the constructor
    // throws.
    return (code == getCode() ? this : new DxfInt32Group(code, this.value));
  }

  @Override
  @NotNull
  public List<DxfGroup> flatten() {
    return Types.<DxfGroup>asList(this);
  }
}
