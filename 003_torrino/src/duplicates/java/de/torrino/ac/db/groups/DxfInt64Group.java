/*
 * Holds one 64-bit value under a group code that must have the 64-bit integer type, and writes it
 * with writeInt64. Recoding keeps the value and reuses this instance when the code is unchanged.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

/***************************************************
 * 64-bit integer Group
 *
 **************************************************/
public class DxfInt64Group extends DxfGroup {
  /** Value of this Group */
  private final long value;

  /***************************************************
   * Simple constructor
   *
   * @param code   Group code
   * @param value  group value (64-bit integer)
   **************************************************/
  public DxfInt64Group(final short code, final long value) {
    super(code);
    this.value = value;

    // Checked after super(code) because getType reads the stored code; any other type throws
    // AcRuntimeException.
    if (getType().getGroupType() != DxfGroupConstants.GROUP_TYPE_INT64) {
      throw new AcRuntimeException("err!GroupCode", code, "INT64");
    }
  }

  @Override
  @NotNull
  public Object getContent() {
    // The value is autoboxed, so callers receive a Long.
    return this.value;
  }

  @Override
  public void write(@NotNull final DxfWriter writer) throws AcException {
    writer.writeInt64(getCode(), this.value);
  }

  /***************************************************
   * Return the contained value
   *
   * @return the contained value
   **************************************************/
  public long getValue() {
    return this.value;
  }

  @Override
  @NotNull
  public DxfGroup getRecodedGroup(final short code)
  throws AcException {
    // A new code goes through the constructor, so it must also be a 64-bit integer code or
    // construction throws.
    return (code == getCode() ? this : new DxfInt64Group(code, this.value));
  }

  @Override
  @NotNull
  public List<DxfGroup> flatten() {
    return Types.<DxfGroup>asList(this);
  }
}
