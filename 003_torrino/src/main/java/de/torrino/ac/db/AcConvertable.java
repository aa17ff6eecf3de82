package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Interface for objects that can be converted to an object of a different type using an {@link AcConverter}.
 */
public interface AcConvertable {

  /**
   * Converts this object to another using an {@link AcConverter}.
   *
   * @param converter   The converter. May not be {@code null}.
   * @param contextData The context data object for the conversion.
   * @param <S>         Type of the context data.
   */
  <S> void convert(@NotNull AcConverter<S> converter, S contextData);

}
