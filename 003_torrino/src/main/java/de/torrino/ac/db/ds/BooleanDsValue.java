package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * A basic {@link DsValue} of type {@link Boolean}.
 */
public class BooleanDsValue implements DsValue<Boolean> {

  /** The TC group code used for this value (type). */
  public static final short GROUP_CODE = 291;

  /**
   * Immutable; the value is fixed at construction.
   */
  private final boolean value;

  /**
   * Creates a basic {@link Boolean} based {@link DsValue} object.
   * @param value the contained value
   */
  public BooleanDsValue(final boolean value) {
    this.value = value;
  }


  @Override
  @NotNull
  public DsValueType getValueType() {
    return DsValueType.Boolean;
  }

  @Override
  public Boolean getData() {
    return value;
  }

  @Override
  public void prepareWrite(@NotNull final WritePreparator preparator) {
    // nothing to do here
  }

  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    // Written as a single group 291.
    writer.write(GROUP_CODE, value);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes means an instance never equals a subclass instance.
    if (o == null || getClass() != o.getClass()) return false;

    final BooleanDsValue value1 = (BooleanDsValue) o;

    if (value != value1.value) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // 1 for true and 0 for false, consistent with equals.
    return (value ? 1 : 0);
  }
}
