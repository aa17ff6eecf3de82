package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

import java.awt.Color;

/**
 * Gives the display colors of AutoCAD colors.
 */
public interface AcColors {
    /**
     * Gets the color for a color index.
     *
     * @param index the color index
     * @return the color
     */
    @NotNull
    Color getColor(short index);

    /**
     * Gets the color for an AutoCAD color.
     *
     * @param acColor the AutoCAD color
     * @return the color
     */
    @NotNull
    Color getColor(@NotNull AcColor acColor);
}
