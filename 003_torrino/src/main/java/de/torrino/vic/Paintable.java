package de.torrino.vic;

import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Function1;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Element of a {@link VectorImage}.
 */
public interface Paintable {

    /**
     * Paint this element.
     * @param graphics graphics in the image's virtual coordinates
     * @param context  context shared by the elements during one painting
     */
    void paintTo(@NotNull Graphics2D graphics, @NotNull Context context);

    /**
     * @param recoloring function mapping each color used to its replacement
     * @return copy of this element with its colors replaced
     */
    @NotNull
    Paintable getRecolored(@NotNull Function1<Color, Color> recoloring);
}
