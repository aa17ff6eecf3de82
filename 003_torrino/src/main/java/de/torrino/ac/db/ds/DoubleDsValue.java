package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * A basic {@link DsValue} of type {@link Double}.
 */
public class DoubleDsValue implements DsValue<Double> {

  /** The TC group code used for this value (type). */
  public static final short GROUP_CODE = 40;

  private final double value;

  /**
   * Creates a basic {@link Double} based {@link DsValue} object.
   * @param value the contained value
   */
  public DoubleDsValue(final double value) {
    this.value = value;
  }


  @Override
  @NotNull
  public DsValueType getValueType() {
    return DsValueType.Float64;
  }

  @Override
  public Double getData() {
    return value;
  }

  @Override
  public void prepareWrite(@NotNull final WritePreparator preparator) {
    // nothing to do here
  }

  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    // Written as a single group 40.
    writer.writeFloat(GROUP_CODE, value);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final DoubleDsValue value1 = (DoubleDsValue) o;

    // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, consistent with the bit-based
    // hash below.
    if (Double.compare(value1.value, this.value) != 0) return false;

    return true;
  }

  @Override
  public int hashCode() {
    final long temp = Double.doubleToLongBits(this.value);
    // Folds the high 32 bits onto the low 32 bits of the raw bits. For 1.0 (0x3FF0000000000000)
    // this gives 0x3FF00000.
    return (int) (temp ^ (temp >>> 32));
  }
}
