package de.torrino.vic;

import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Function1;

import java.awt.Color;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Recoloring of {@link Paintable}s.
 */
public final class RecoloringVisitor {

    /**
     * Maps a color to a light gray of similar brightness, keeping its alpha, as used for disabled
     * icons.
     */
    public static final Function1<Color, Color> TO_LIGHTER_GRAY = color -> {
        // The gray is a weighted brightness: pure red (255,0,0) gives round(76.245) = 76.
        final int gray = (int) Math.round(0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue());
        // This maps gray 0..255 to 128..255, so every result lies in the lighter half; the red
        // example gives 128 + 38 = 166.
        final int light = 128 + gray / 2;
        return new Color(light, light, light, color.getAlpha());
    };

    private RecoloringVisitor() {
    }

    /**
     * @param paintables elements to copy
     * @param recoloring function mapping each color used to its replacement
     * @return recolored copies of the elements, in the same order
     */
    @NotNull
    public static Collection<Paintable> recoloredCopy(@NotNull Collection<Paintable> paintables,
                                                      @NotNull Function1<Color, Color> recoloring) {
        // Elements are added in the order the input collection iterates, and each is recolored
        // exactly once.
        final Collection<Paintable> result = new LinkedList<>();
        for (Paintable paintable : paintables) {
            result.add(paintable.getRecolored(recoloring));
        }
        return result;
    }
}
