package de.torrino.ac.fonts;

import java.util.Map;

/**
 * A font registry.
 */
public interface FontRegistry {

    /**
     * A shared registry instance is used by all callers of this constant.
     */
    ExtendedFontRegistry defaultRegistry = new DefaultFontRegistry();

    /**
     * Adds the fonts provided by this font registry
     * to a font map. The font map maps the font name
     * to the font format.
     *
     * @param fontNames the font map to be enriched
     */
    void addFonts(Map<String, FontFormat> fontNames);
}
