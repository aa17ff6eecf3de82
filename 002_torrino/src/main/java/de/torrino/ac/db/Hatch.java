package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;

/**
 * Interface for hatch elements.
 *
 */
public interface Hatch {

    /**
     * @return The hatch shape of the style definition.
     * It may return <code>null</code>, if this hatch is solid.
     */
    @Nullable Shape getStyleBoundaryShape();

    /**
     * @return The shape describing the information for one "hatching line"
     * with the given index, or <code>null</code>.
     */
    @Nullable Shape getHatchLines(final int index);

    /**
     * @return The transformation to apply to the shape to draw this line.
     */
    @NotNull
    Transformation3D getInsertionTransformation();
}
