package de.torrino.ac.db.ds;

import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.annotation.NotNull;

/**
 * A basic data store property.
 * Each property consists of a name and a value.
 * See {@link SimpleProperty}.
 *
 * @see SimpleProperty
 */
public interface DsProperty extends DxfWriteInterface {

  /**
   * The name is separate from any id a property carries.
   */
  @NotNull
  String getName();

  @NotNull
  DsValue<?> getValue();

}
