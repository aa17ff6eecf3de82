package de.torrino.ac;

import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A loader for fonts.
 */
public interface AcFontLoader {

    /**
     * Load the definition of a font.
     *
     * @param drawing The drawing to be associated with the font. Must not be {@code null}.
     * @param name The name of the font to get.
     * @param listener An {@link AcFontLoadListener} object to be informed about
     *                 the process.
     * @return The font or {@code null}.
     */
    @Nullable
    AcFont getFont(@NotNull Drawing drawing, @NotNull String name, @Nullable AcFontLoadListener listener);

    /**
     * Load the definition of a big font.
     *
     * @param drawing The drawing to be associated with the font. Must not be {@code null}.
     * @param bigFontFileName The file name of the font to get.
     * @param listener An {@link AcFontLoadListener} object to be informed about
     *                 the process.
     * @return The font or {@code null}.
     */
    @Nullable
    AcFont getBigFont(@NotNull Drawing drawing, @NotNull String bigFontFileName, @Nullable AcFontLoadListener listener);

    /**
     * Default implementation, falling back to the default fonts from the drawing settings.
     */
    AcFontLoader DEFAULT = new AcFontLoader() {
        // As an interface field, DEFAULT is implicitly public, static and final, so this single
        // instance is shared.
        @Override
        @Nullable
        public AcFont getFont(@NotNull final Drawing drawing, @NotNull final String name, @Nullable final AcFontLoadListener listener) {
            // The default font from the drawing settings is passed as the fallback, yet the result
            // may still be null.
            return drawing.getFont(name, drawing.getSettings().getDefaultFont(), listener);
        }

        @Override
        @Nullable
        public AcFont getBigFont(@NotNull final Drawing drawing, @NotNull final String bigFontFileName, @Nullable final AcFontLoadListener listener) {
            // Same lookup as getFont, but the fallback is the default big font, and the name is a
            // file name.
            return drawing.getFont(bigFontFileName, drawing.getSettings().getDefaultBigFont(), listener);
        }
    };
}
