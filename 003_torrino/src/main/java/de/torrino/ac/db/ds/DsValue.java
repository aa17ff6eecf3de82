package de.torrino.ac.db.ds;

import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.annotation.NotNull;

/**
 * A data store value element.
 * A single value is defined by a {@link DsValueType} and the actual value itself.
 *
 * @param <T> the type of the {@link #getData() data value}
 */
public interface DsValue<T> extends DxfWriteInterface {

  @NotNull
  DsValueType getValueType();

  /**
   * Unlike getValueType, the data is not annotated as non-null.
   */
  T getData();

}
