package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;

/**
 * A font name of a drawing together with the font loaded for it.
 */
public class ResolvedFont {
    @NotNull
    private final String name;
    @NotNull
    private final AcFont font;
    /**
     * Affects only toString.
     */
    private final boolean substituted;

    /**
     * @param name        the font name requested by the drawing
     * @param font        the font loaded for that name
     * @param substituted {@code true} if the font stands in for one which could not be loaded
     */
    public ResolvedFont(@NotNull final String name, @NotNull final AcFont font, final boolean substituted) {
        this.name = name;
        this.font = font;
        this.substituted = substituted;
    }

    @NotNull
    public AcFont getFont() {
        return font;
    }

    @Override
    public String toString() {
        // Substituted fonts show as "name -> font". Fonts loaded under their own name show just
        // the name.
        return substituted ? name + " -> " + font : name;
    }
}
