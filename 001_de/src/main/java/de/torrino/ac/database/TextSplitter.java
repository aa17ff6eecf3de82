/*
 * Three-step text layout contract: tokenize makes glyphs from a font source, and measure and
 * layoutShapes take that glyph array as input.
 */
package de.torrino.ac.database;

import de.torrino.ac.fonts.FontSource;

import java.util.Collection;

import unnamed.Transform3D;

/**
 * Class TextSplitter
 *
 */

public interface TextSplitter
{
  //================================================
  // Method
  //================================================
  public Glyph[] tokenize(FontSource fontSource);

  public Transform3D measure(Glyph[] tokens);

  public Collection<TextRecord> layoutShapes(Glyph[] tokens);
  
}// TextSplitter
