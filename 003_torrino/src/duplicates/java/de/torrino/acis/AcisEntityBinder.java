package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.Nullable;

/**
 * Used to establish references between entities.
 *
 */
public interface AcisEntityBinder {
  /**
   * Called with the entity once it is known; the entity may be null.
   */
  void bindEntity(@Nullable final AcisEntity entity) throws AcisException;
}
