package de.torrino.ac.db.ds;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Map;

/**
 * Abstract superclass for value handlers that return the simple value type.
 *
 * @param <T> the type of data
 */
public abstract class SimpleValueHandler<T> implements ValueHandler<T> {
  /**
   * Simple handlers complete their value in read, so nothing is pending here and null is returned.
   */
  @SuppressWarnings("RefusedBequest")
  @Nullable
  @Override
  public DsValue<T> finish(@NotNull Map<String, Object> helperMap) {
    // there is nothing that needs to be finished here
    return null;
  }
}
