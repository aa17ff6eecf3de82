package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Class interface to provide strokes for drawing entities
 */
public interface LineStyleProvider {
   /**
    * Gets a line style for a given line type.
    *
    * @param lineTypeName the line type name, or {@code null}
    * @param lineTypeDef  a line style, or {@code null}
    * @param layer        the layer, mostly informative
    * @return a line style
    */
   LineStyle getLineStyle(@Nullable String lineTypeName, @Nullable LineStyle lineTypeDef, @NotNull AcLayer layer);
}
