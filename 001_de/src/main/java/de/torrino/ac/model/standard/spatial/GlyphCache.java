/*
 * Memoizes one OutlineHolder per character code, loading the glyph at size 1.0 from the font and
 * falling back to the font's default glyph.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.fonts.Glyph;
import de.torrino.ac.fonts.TextFont;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache. Memoizes glyph outline holders
 * by character code.
 */
public class GlyphCache implements GlyphSource
{
  private final TextFont fonts;
  private final Map<Integer, OutlineHolder> glyphs = new HashMap<Integer, OutlineHolder>();

  public GlyphCache(TextFont fonts)
  {
    this.fonts = fonts;
  }

  /** {@inheritDoc} */
  @Override
  public OutlineHolder glyph(int code, boolean preview)
  {
    OutlineHolder holder = glyphs.get(code);
    if (holder == null)
    {
      Glyph glyph = fonts.getGlyphOrDefault(code, 1.0, fonts.getDefaultGlyph(1.0));
      // The preview flag of the first request for a code is stored; later requests for that code
      // get the cached holder whatever flag they pass.
      holder = new OutlineHolder(glyph, preview);
      glyphs.put(code, holder);
    }
    return holder;
  }

}
