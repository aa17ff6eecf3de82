package de.torrino.ac.model.standard.spatial;

/**
 * Source of glyph outlines by character code.
 */
public interface GlyphSource
{
  /**
   * Returns the outline holder for the given character code.
   */
  OutlineHolder glyph(int code, boolean preview);
}
