package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

/***************************************************
 * Float Group
 *
 * Accepts only group codes of the floating point type.
 **************************************************/
public final class DxfFloatGroup extends DxfGroup {
  /** Value of this Group */
  private final double value;

  /***************************************************
   * Simple constructor
   *
   * @param code Group code
   * @param value Group value (double)
   **************************************************/
  public DxfFloatGroup(final short code, final double value) {
    super(code);
    this.value = value;

    // Only codes of the floating point type are accepted; integer codes throw even though the
    // value could be widened.
    if (getType().getGroupType() != DxfGroupConstants.GROUP_TYPE_FLOAT) {
      throw new AcRuntimeException("err!GroupCode", code, "FLOAT");
    }
  }

  @Override
  @NotNull
  public Object getContent() {
    return Double.valueOf(this.value);
  }

  @Override
  public void write(@NotNull final DxfWriter writer) throws AcException {
    // Floats go through writeFloat so the writer can apply its own number format.
    writer.writeFloat(getCode(), this.value);
  }

  /***************************************************
   * Return the contained value
   *
   * @return the contained value
   **************************************************/
  public double getValue() {
    return this.value;
  }

  @Override
  @NotNull
  public DxfGroup getRecodedGroup(final short code)
  throws AcException {
    // Recoding keeps the double value as is and only checks that the new code is a float code.
    return (code == getCode() ? this : new DxfFloatGroup(code, this.value));
  }

  @Override
  @NotNull
  public List<DxfGroup> flatten() {
    return Types.<DxfGroup>asList(this);
  }
}
