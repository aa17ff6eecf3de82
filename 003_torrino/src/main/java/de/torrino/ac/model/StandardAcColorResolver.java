package de.torrino.ac.model;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;

/**
 * Standard (default) {@link AcColor} resolution
 * <ul>
 * <li> {@link AcColor.ColorType#ByBlock} -&gt; the given block color, which is resolved further if it is ByLayer
 * <li> {@link AcColor.ColorType#ByLayer} -&gt; Entity's layer color, if the entity's layer is not layer &laquo;0&raquo;,
 *      the color of the given layer else.
 * <li> other colors -&gt; unchanged
 * </ul>
 *
 */
public class StandardAcColorResolver implements AcColorResolver
{

    /**
     * Resolve the color of an entity.
     *
     * @param entity        {@link AcEntity} to resolve color for.
     * @param entityColor   The entity's own color.
     * @param blockColor    The color used if the entity color is ByBlock.
     * @param topLevelLayer The layer used for resolving the entity's layer and for entities on layer &laquo;0&raquo;.
     * @return The resolved {@link AcColor} instance.
     */
    @NotNull
    @Override
    public AcColor getAcColor(
           @NotNull final AcEntity<?> entity,
           @NotNull final AcColor entityColor,
           @NotNull final AcColor blockColor,
           @NotNull final AcLayer topLevelLayer
    )
    {
        // ByBlock is replaced first, so a ByLayer block color is resolved in the next step. A
        // block color that is itself ByBlock is returned unchanged.
        AcColor result = entityColor.getType() == AcColor.ColorType.ByBlock ? blockColor : entityColor;
        if (result.getType() == AcColor.ColorType.ByLayer)
        {
            AcLayer entityLayer = entity.getLayer(topLevelLayer);
            // -- 0 is special. Use the given layer's color for entities on layer 0
            result = entityLayer.isLayer0() ?  topLevelLayer.getAcColor() : entityLayer.getAcColor();
        }
        // For example, an entity colored ByBlock inside a block colored ByLayer, with the entity
        // on layer 0, gets the color of topLevelLayer.
        return result;
    }

}
