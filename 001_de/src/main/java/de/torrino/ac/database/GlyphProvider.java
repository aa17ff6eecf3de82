package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.ac.fonts.FontSource;

import unnamed.Transform3D;

/**
 * A text that can be laid out as glyphs.
 */
public interface GlyphProvider {
    /**
     * Lays the text out with the fonts of the given source.
     *
     * @param fontSource the font source
     * @return the glyphs of the text
     */
    Glyph[] getGlyphs(FontSource fontSource);

    /**
     * The transform that places the laid out glyphs in the drawing.
     *
     * @param glyphs glyphs returned by {@link #getGlyphs(FontSource)}
     * @return the transform
     */
    Transform3D getGlyphTransform(Glyph[] glyphs);

    /**
     * The areas of the laid out text, in the order of its records.
     *
     * @param glyphs glyphs returned by {@link #getGlyphs(FontSource)}
     * @return the text records, or {@code null} if there are none
     */
    Collection<TextRecord> getTextRecords(Glyph[] glyphs);
}
