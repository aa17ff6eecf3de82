package de.torrino.ac.model;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;

/**
 * Interface, mit dem gewünschte Farben verändert werden können.
 *
 */
public interface AcColorResolver
{
    /**
     * Resolve the color to use for an entity.
     *
     * @param entity     the entity for which the color is searched to correct
     * @param color      the entity's color
     * @param layerColor the layer's color
     * @param layer      the entity's layer
     * @return the color that must be use
     */
    public @NotNull AcColor getAcColor(@NotNull AcEntity<?> entity, @NotNull AcColor color, @NotNull AcColor layerColor, @NotNull AcLayer layer);
}
