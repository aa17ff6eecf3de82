package de.torrino.vic;

import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Function1;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Icon which can create a copy of itself in other colors.
 */
public interface RecolorableIcon extends Icon {

    /**
     * @param recoloring function mapping each color used to its replacement
     * @return recolored copy of this icon
     */
    @NotNull
    Icon getRecoloredIcon(@NotNull Function1<Color, Color> recoloring);
}
