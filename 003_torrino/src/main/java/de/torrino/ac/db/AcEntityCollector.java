package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

/**
 * A collector for {@link AcEntity entities}.
 *
 */
public interface AcEntityCollector
{
    /**
     * Adds an entity to something that collects entities.
     * @param entity the entity to add
     * @return {@code true} if the entity was added, and thus ownership of {@code entity} has
     *   been taken, and {@code false} if the entity was not added, and thus needs to be dealt
     *   with by the caller.
     *   
     */
    boolean addEntity(@NotNull AcEntity<?> entity);

    @NotNull
    Drawing getDrawing();

    /**
     * @return The factory for creating new entities and properties.
     */
    @NotNull
    EntityFactory getEntityFactory();
}
