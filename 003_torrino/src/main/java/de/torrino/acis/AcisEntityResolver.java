package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Resolves entity references into base entities.
 *
 */
public interface AcisEntityResolver {

  /**
   * Returns the base entity with the given index.
   * @param index zero based index
   * @return the base entity, or {@code null}
   */
  @Nullable
  AcisEntity getEntity(int index);

  /**
   * Register an entity binder.
   * An entity binder does not have to wait for the entity to be loaded; if this is already done it is called immediately, otherwise
   * it is registered to be called as soon as the data is available.
   *
   * @param index the zero-based entity index
   * @param binder the entity binder to call it data is available
   * @throws AcisException if registering the binder fails
   */
  void registerEntityBinder(int index, @NotNull final AcisEntityBinder binder) throws AcisException;

  /**
   * Returns the base entity with the given index, casted as a specified entity class. Works like {@link #getEntity(int)},
   * so it returns {@code null} if no entity is available for the given index. If the entity cannot be cast
   * to the given class, a {@link SatFormatException} is thrown.
   *
   * @param index zero based index
   * @param targetClass the class to cast to
   * @return the base entity, or {@code null}
   * @throws AcisException if the entity is not of the given class
   */
  @Nullable
  default <E extends AcisEntity> E getEntityAs(int index, @NotNull final Class<E> targetClass) throws AcisException {
    // A missing entity yields null, not an exception.
    final AcisEntity baseEntity = getEntity(index);
    if (baseEntity == null) return null;
    
    // A present entity of the wrong class is reported as a SatFormatException, keeping the
    // ClassCastException as cause.
    try {
      return targetClass.cast(baseEntity);
    } catch (ClassCastException e) {
      throw new SatFormatException(String.format("Cannot convert entity at index %d to type %s!", index, targetClass.getName()), e);
    }
  }
}
