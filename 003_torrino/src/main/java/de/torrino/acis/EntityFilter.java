package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;

/**
 * A filter for ACIS entities.
 *
 * @param <T> the filtered entity type
 */
public interface EntityFilter<T extends AcisEntity>
{
	/**
	 * Returns true, iff the given entity is accepted.
	 *
	 * @param entity the entity to check
	 * @return true iff this entity should be accepted
	 */
	boolean isAccepted(@NotNull T entity);
}
