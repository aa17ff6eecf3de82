/*
 * Stands in for a font a document asks for by forwarding every metric, glyph, bounds and
 * character-set call to a fallback AcFont, reporting itself as a substitute and tagging its
 * toString with " (subst.)". Only single-byte index decoding differs: when a mapper is set,
 * indexes 0 to 254 are decoded through it instead of through the AcFont default. The mapper is
 * fixed at construction, either from the fallback's font type or from the requested font name.
 */
package de.torrino.ac.fonts;

import de.torrino.ac.io.shx.ShxFile;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Transformation3D;

import java.util.Set;

/**
 * A {@link AcFont} which is just a substitute for the font
 * required by a document.  Contains a reference
 * to the 'true' font and delegates to its methods.
 */
public class SubstitutedFont implements AcFont {

  @NotNull
  private final AcFont fallback;

  /**
   * Maps single byte indexes; null when no mapper applies, then the default mapping from AcFont is used.
   */
  @Nullable
  private final Unicode.UnicodeMapper mapper;

  /**
   * With no mapper, getCharacterForIndex always uses the AcFont default decoding.
   */
  public SubstitutedFont(@NotNull AcFont fallback) {
    this.fallback = fallback;
    this.mapper = null;
  }

  public SubstitutedFont(@NotNull String name, @NotNull AcFont fallback) {
    // The requested name only selects the mapper; getFontName still reports the fallback's own
    // name.
    this.fallback = fallback;
    // A TrueType fallback decodes single bytes as ANSI 1252, otherwise the mapper is guessed from the name.
    this.mapper = fallback.getFontType() == FontType.TTF ? Unicode.UC_ANSI_1252 : ShxFile.getHeuristicMapper(name);
  }

  @NotNull
  @Override
  public String getFontName() {
    return this.fallback.getFontName();
  }

  @Nullable
  @Override
  public String getFontLocation() {
    return this.fallback.getFontLocation();
  }

  @NotNull
  @Override
  public CharShape getDefaultChar(double scale) {
    return this.fallback.getDefaultChar(scale);
  }

  @Nullable
  @Override
  public CharShape getChar(int c, double scale) {
    // Glyph lookup is answered entirely by the fallback, so the mapper plays no part in which
    // shape is found for a code.
    return this.fallback.getChar(c, scale);
  }

  @NotNull
  @Override
  public CharShape getChar(int cCurrent, double scale, @NotNull CharShape defaultShape) {
    return this.fallback.getChar(cCurrent, scale, defaultShape);
  }

  @Override
  public double getHorizontalAdvance(double fontSize) {
    return this.fallback.getHorizontalAdvance(fontSize);
  }

  @Override
  public double getVerticalAdvance(double fontSize) {
    return this.fallback.getVerticalAdvance(fontSize);
  }

  @Override
  public double getLeading(double fontSize) {
    return this.fallback.getLeading(fontSize);
  }

  @Override
  public double getAscent(double fontSize) {
    return this.fallback.getAscent(fontSize);
  }

  @Override
  public double getDescent(double fontSize) {
    return this.fallback.getDescent(fontSize);
  }

  @NotNull
  @Override
  public BoundingBox3D getBoundingBox(@NotNull String text, double fontSize, double horizontalFactor, double letterSpace, double wordSpace, boolean kerning) {
    return this.fallback.getBoundingBox(text, fontSize, horizontalFactor, letterSpace, wordSpace, kerning);
  }

  @NotNull
  @Override
  public BoundingBox2D getBounds(@NotNull String text, double fontSize, double horizontalFactor, double letterSpace, double wordSpace, boolean kerning) {
    return this.fallback.getBounds(text, fontSize, horizontalFactor, letterSpace, wordSpace, kerning);
  }

  @Override
  public void addBounds(@NotNull VariableBounds3D rect, @NotNull Transformation3D matrix, @NotNull String text, double fontSize, double horizontalFactor, double letterSpace, double wordSpace, boolean kerning) {
    this.fallback.addBounds(rect, matrix, text, fontSize, horizontalFactor, letterSpace, wordSpace, kerning);
  }

  @NotNull
  @Override
  public IVector2D getAdvance(@NotNull String text, double fontSize, double horizontalFactor, double letterSpace, double wordSpace, boolean kerning) {
    return this.fallback.getAdvance(text, fontSize, horizontalFactor, letterSpace, wordSpace, kerning);
  }

  @NotNull
  @Override
  public Set<Integer> getCharSet() {
    return this.fallback.getCharSet();
  }

  @Override
  public boolean containsChar(int codePoint) {
    return this.fallback.containsChar(codePoint);
  }

  @NotNull
  @Override
  public FontType getFontType() {
    return this.fallback.getFontType();
  }

  @Override
  public double getSize() {
    return this.fallback.getSize();
  }

  /**
   * Always true, whatever the fallback reports, so callers can tell that this font stands in for
   * the one that was requested.
   */
  @Override
  public boolean isSubstitute() {
    return true;
  }

  /**
   * Returns a String described by fallback
   *
   * @return a String describing the delegate.
   */
  @Override
  public String toString() {
    return this.fallback.toString() + " (subst.)";
  }

  @Override
  public char getCharacterForIndex(int c) {
    // The default decoding is used when there is no mapper, when the mapper handles a multi-byte
    // encoding, or when the index lies outside 0 to 254; otherwise the index is narrowed to a
    // byte, so 200 becomes the byte value -56, and that byte is decoded with the mapper.
    return mapper == null || mapper.isMultiByteEncoding() || c < 0 || c >= 255
        ? AcFont.super.getCharacterForIndex(c)
        : Unicode.byteToChar((byte) c, mapper);
  }
}
