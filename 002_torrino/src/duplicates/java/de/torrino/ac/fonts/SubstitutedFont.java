/*
 * Lets a fallback font stand in for a requested font that is not available. Every metric, glyph,
 * bounds, advance and character-set query goes unchanged to the wrapped fallback, and getFontName
 * and getFontType report the fallback's values. Besides isSubstitute and toString, its own
 * behaviour is decoding single-byte character indexes. The constructor chooses a mapper once: ANSI
 * 1252 when the fallback is a TTF font, otherwise ShxFile's heuristic mapper for the requested
 * name. getCharacterForIndex then uses that mapper.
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
 * {@link AcFont} implementation allowing to substitute a requested font if it is not available.
 * The {@link #getCharacterForIndex(int)} method is overridden to map single byte indexes
 * with a mapper chosen from the fallback's font type or from the requested font name.
 */
public class SubstitutedFont implements AcFont {
    /**
     * Null when the heuristic mapper finds nothing for the requested name; getCharacterForIndex
     * then always uses the interface default.
     */
    @Nullable
    private final Unicode.UnicodeMapper mapper;
    @NotNull
    private final AcFont fallback;

    public SubstitutedFont(@NotNull String name, @NotNull AcFont fallback) {
        // The requested name matters only for non-TTF fallbacks. It is not stored, so later name
        // queries see only the fallback's name.
        mapper = fallback.getFontType() == FontType.TTF ? Unicode.UC_ANSI_1252 : ShxFile.getHeuristicMapper(name);
        this.fallback = fallback;
    }

    @Override
    public @NotNull String getFontName() {
        return fallback.getFontName();
    }

    @Override
    public @Nullable String getFontLocation() {
        return fallback.getFontLocation();
    }

    @Override
    public @NotNull CharShape getDefaultChar(double height) {
        return fallback.getDefaultChar(height);
    }

    @Override
    public @Nullable CharShape getChar(int c, double height) {
        return fallback.getChar(c, height);
    }

    @Override
    public @NotNull CharShape getChar(int c, double height, @NotNull CharShape def) {
        return fallback.getChar(c, height, def);
    }

    @Override
    public double getHorizontalAdvance(double height) {
        return fallback.getHorizontalAdvance(height);
    }

    @Override
    public double getVerticalAdvance(double height) {
        return fallback.getVerticalAdvance(height);
    }

    @Override
    public double getLeading(double height) {
        return fallback.getLeading(height);
    }

    @Override
    public double getAscent(double height) {
        return fallback.getAscent(height);
    }

    @Override
    public double getDescent(double height) {
        return fallback.getDescent(height);
    }

    @Override
    public @NotNull BoundingBox3D getBoundingBox(@NotNull String text, double height, double xScale, double rotation, double obliqueAngle, boolean backwards) {
        return fallback.getBoundingBox(text, height, xScale, rotation, obliqueAngle, backwards);
    }

    @Override
    public @NotNull BoundingBox2D getBounds(@NotNull String text, double height, double xScale, double rotation, double obliqueAngle, boolean backwards) {
        return fallback.getBounds(text, height, xScale, rotation, obliqueAngle, backwards);
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D vb3d, @NotNull Transformation3D mat, @NotNull String text, double height, double xScale, double rotation, double obliqueAngle, boolean backwards) {
        fallback.addBounds(vb3d, mat, text, height, xScale, rotation, obliqueAngle, backwards);
    }

    @Override
    public @NotNull IVector2D getAdvance(@NotNull String text, double height, double xScale, double rotation, double obliqueAngle, boolean backwards) {
        return fallback.getAdvance(text, height, xScale, rotation, obliqueAngle, backwards);
    }

    @Override
    public @NotNull Set<Integer> getCharSet() {
        return fallback.getCharSet();
    }

    @Override
    public boolean containsChar(int c) {
        return fallback.containsChar(c);
    }

    @Override
    public @NotNull FontType getFontType() {
        return fallback.getFontType();
    }

    @Override
    public double getSize() {
        return fallback.getSize();
    }

    @Override
    public boolean isSubstitute() {
        return true;
    }

    @Override
    public String toString() {
        // The suffix marks the substitution in logs. The wrapped font's own text comes first.
        return fallback + " (subst.)";
    }

    @Override
    public char getCharacterForIndex(int c) {
        // The mapper decodes only when it exists, is single-byte and c lies in 0..254. For
        // example, c = 228 is cast to byte -28 and decoded by Unicode.byteToChar with the mapper.
        // In contrast, c = 255, a negative c, or a multi-byte mapper falls through to AcFont's
        // default.
        return mapper == null || mapper.isMultiByteEncoding() || c < 0 || c >= 255
                ? AcFont.super.getCharacterForIndex(c)
                : Unicode.byteToChar((byte) c, mapper);
    }
}
