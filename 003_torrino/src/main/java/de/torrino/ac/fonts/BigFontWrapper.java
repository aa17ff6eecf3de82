package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;
import de.torrino.util.StringCodePointIterator;

import java.util.HashSet;
import java.util.Set;

/**
 * A Wrapper for a font and a bigfont.
 * - getFontName() will return the name of the <em>big</em> font
 * - getFontLocation() will return a combination of the font location names
 * - getDefaultChar() will return the default char of the standard font
 * - getChar() will return a combination of both fonts
 * - getHorizontalAdvance() and getVerticalAdvance() return the advance value of the <em>big</em> font
 * - getLeading(), getAscent(), and getDescent() return the values from the <em>big</em> font
 * - {@link #getBoundingBox(String, double, double, double, double, boolean)} returns the bounding box for the given parameters
 * - isSubstitute() will return <code>true</code>, if one of the fonts is a substitution font
 */
public class BigFontWrapper implements AcFont {
    /**
     * Codes are looked up in both fonts. Metrics and the name come from bigFont only, and the
     * default char comes from standardFont only.
     */
    @NotNull private final AcFont standardFont;
    @NotNull private final AcFont bigFont;

    /**
     * Create a new BigFontWrapper.
     * @param lowerFont the single-byte based font
     * @param extFont the double-byte based font
     */
    public BigFontWrapper(@NotNull final AcFont lowerFont, @NotNull final AcFont extFont) {
        this.standardFont = lowerFont;
        this.bigFont = extFont;
    }

    /**
     * Gets the "name" for this AC font.
     *
     * @return the name of the big font
     */
    @Override
    public @NotNull String getFontName() {
        return bigFont.getFontName();
    }

    /**
     * Gets the font "location", e.g. the full path name of a file
     *
     * @return a location (as String) or <code>null</code>, if the font has no physical location.
     */
    @Override
    public @Nullable String getFontLocation() {
        final String l = standardFont.getFontLocation();
        final String e = bigFont.getFontLocation();
        // Missing locations become "?", so this never returns null. For example, the result is
        // "a.shx|?" when the big font has no location.
        return String.format("%s|%s", l != null ? l : "?", e != null? e : "?");
    }

    /**
     * Return the default char for unknown characters
     * @param size the desired size
     * @return a char shape (never <code>null</code>!)
     */
    @Override
    public @NotNull CharShape getDefaultChar(final double size) {
        return standardFont.getDefaultChar(size);
    }

    /**
     * Returns the char shape for the given code at the given height
     *
     * @param charCode
     * @return a CharShape, if it exists
     */
    @Override
    public CharShape getChar(final int charCode, final double charHeight) {
        // Lookup order: bigFont is asked first, unless it is a substitute while standardFont is
        // not. In that case the real standard font wins.
        if (bigFont.isSubstitute() && !standardFont.isSubstitute()) {
            /* if bigfont should not be used, but a real standard font... */
            if (standardFont.containsChar(charCode)) {
                return standardFont.getChar(charCode, charHeight);
            } else if (bigFont.containsChar(charCode)) {
                return bigFont.getChar(charCode, charHeight);
            }
        } else {
            if (bigFont.containsChar(charCode)) {
                return bigFont.getChar(charCode, charHeight);
            } else if (standardFont.containsChar(charCode)) {
                return standardFont.getChar(charCode, charHeight);
            }
        }
        /* the following is for symbols and other undefined characters. We don't
           really care, but will return them according to the following method: */
        CharShape shape = null;
        // Reached only when neither font reports the code through containsChar. Both are still
        // asked in the same order, because a font may hand out a shape for a code its containsChar
        // denies. The result may be null.
        if (bigFont.isSubstitute() && !standardFont.isSubstitute()) {
            /* if bigfont should not be used, but a real standard font... */
            shape = standardFont.getChar(charCode, charHeight);
            if (shape == null) shape = bigFont.getChar(charCode, charHeight);
        } else {
            shape = bigFont.getChar(charCode, charHeight);
            if (shape == null) shape = standardFont.getChar(charCode, charHeight);
        }
        return shape;
    }

    /**
     * Returns the char shape for the given code at the given height, or a
     * user-supplied default shape
     *
     * @param charCode
     * @param charHeight
     * @param defaultShape the shape to be used, if there is no definition in the font.
     *                     The caller is responsible for not altering the shape!
     * @return a CharShape
     */
    @Override
    public @NotNull CharShape getChar(final int charCode, final double charHeight, final @NotNull CharShape defaultShape) {
        final CharShape result = this.getChar(charCode, charHeight);
        // The default shape is returned as given, not copied.
        return (result != null) ? result : defaultShape;
    }

    @Override
    public double getHorizontalAdvance(double charHeight) {
        return bigFont.getHorizontalAdvance(charHeight);
    }

    @Override
    public double getVerticalAdvance(double charHeight) {
        return bigFont.getVerticalAdvance(charHeight);
    }

    /**
     * Leading is the vertical distance between two text rows
     */
    @Override
    public double getLeading(double charHeight) {
        return bigFont.getLeading(charHeight);
    }

    @Override
    public double getAscent(double charHeight) {
        return bigFont.getAscent(charHeight);
    }

    @Override
    public double getDescent(double charHeight) {
        return bigFont.getDescent(charHeight);
    }

    /**
     * returns the bounding box for the given string using the given parameters
     *
     * @param string                the string to be measured
     * @param textHeight            the height of a character (i.e.
     *                              the Y size of a char like 'X'
     * @param explicitXscaleFactor  explicitly set X scale factor
     * @param charXscaleFactor      individual X scale factor
     * @param charSpacing           character space
     * @param decompactDxfFontCoords <code>true</code>, if the DXF decompactification should be applied
     * @return a bounding box instance - even for empty strings!
     */
    @Override
    public @NotNull BoundingBox3D getBoundingBox(final @NotNull String string, final double textHeight, final double explicitXscaleFactor, final double charXscaleFactor, final double charSpacing, final boolean decompactDxfFontCoords) {
        return new BoundingBox3D(getBounds(string, textHeight, explicitXscaleFactor, charXscaleFactor, charSpacing, decompactDxfFontCoords));
    }

    /**
     * returns the bounding box for the given string using the given parameters
     *
     * @param string                the string to be measured
     * @param textHeight            the height of a character (i.e.
     *                              the Y size of a char like 'X'
     * @param explicitXscaleFactor  explicitly set X scale factor
     * @param charXscaleFactor      individual X scale factor
     * @param charSpacing           character space
     * @param decompactDxfFontCoords <code>true</code>, if the DXF decompactification should be applied
     * @return a bounding box instance - even for empty strings!
     */
    @Override
    public @NotNull BoundingBox2D getBounds(final @NotNull String string, final double textHeight, final double explicitXscaleFactor, final double charXscaleFactor, final double charSpacing, final boolean decompactDxfFontCoords) {
        final BoundingBox2D result = new BoundingBox2D();
        final Vector2D offset = new Vector2D();
        StringCodePointIterator codePointIterator = new StringCodePointIterator(string);
        // A current value of -1 ends the iteration. The string is walked by code point, not by
        // char.
        while (codePointIterator.current() != -1) {
            CharShape charInstance = this.getChar(codePointIterator.current(), textHeight);
            if (charInstance == null) {
                // Unknown codes are measured with the standard font's default char, so every code
                // point still moves the offset on.
                charInstance = getDefaultChar(textHeight);
            }
            final Bounds3D b = GeometryTool.getBounds3D(charInstance.getShape(decompactDxfFontCoords));
            // A shape with invalid bounds adds nothing to the box, but its advance still moves the
            // offset.
            if (b.isValid()) {
                final IPoint3D min = b.getMinimalCorner();
                final IPoint3D max = b.getMaximalCorner();
                // Only the glyph's X extent is scaled by explicitXscaleFactor. charXscaleFactor
                // affects the advance only, and the height is already applied through getChar.
                final double minX = offset.getX() + explicitXscaleFactor * min.getX();
                result.add(minX, offset.y + min.getY());
                final double maxX = offset.getX() + explicitXscaleFactor * max.getX();
                result.add(maxX, offset.y + max.getY());
            }
            final IVector2D advance = charInstance.getAdvance(decompactDxfFontCoords);
            // Each char moves the offset by its scaled X advance plus charSpacing, the last char
            // included. Example: advance 1.0, factors 2 and 0.5, spacing 0.1 gives a step of 1.1
            // per char.
            offset.add(charXscaleFactor * explicitXscaleFactor * advance.getX() + charSpacing, advance.getY());
            codePointIterator.next();
        }
        return result;
    }

    /**
     * Calculates the bounds of a single line string.
     *
     * @param bounds                the bounds to be adjusted
     * @param trafo                 the transformation to be applied before
     *                              calculating the bounds
     * @param string                the string to be measured
     * @param textHeight            the height of a character (i.e.
     *                              the Y size of a char like 'X'
     * @param explicitXscaleFactor  explicitly set X scale factor
     * @param charXscaleFactor      individual X scale factor
     * @param charSpacing           character space
     * @param decompactDxfFontCoords <code>true</code>, if the DXF decompactification should be applied
     */
    @Override
    public void addBounds(@NotNull final VariableBounds3D bounds,
                          @NotNull final Transformation3D trafo,
                          final @NotNull String string,
                          final double textHeight,
                          final double explicitXscaleFactor,
                          final double charXscaleFactor,
                          final double charSpacing,
                          final boolean decompactDxfFontCoords) {
        final Vector2D offset = new Vector2D();
        final Transformation3D scalingTrafo = TrafoUtil.createScaling3D(explicitXscaleFactor, 1, 1);
        StringCodePointIterator codePointIterator = new StringCodePointIterator(string);
        while (codePointIterator.current() != -1) {
            CharShape charInstance = this.getChar(codePointIterator.current(), textHeight);
            if (charInstance == null) {
                charInstance = getDefaultChar(textHeight);
            }
            // Matrix order matters. The glyph is first scaled in X about its own origin, then
            // moved to the running offset, then put through the outer trafo. The offset already
            // holds scaled advances, so the scaling must not apply to it again.
            final Transformation3D charTrafo = trafo.mult(TrafoUtil.createTranslation3D(offset.getX(), offset.getY(), 0).mult(scalingTrafo));
            GeometryTool.addBounds(bounds, charTrafo, charInstance.getShape(decompactDxfFontCoords));
            final IVector2D advance = charInstance.getAdvance(decompactDxfFontCoords);
            offset.add(charXscaleFactor * explicitXscaleFactor * advance.getX() + charSpacing, advance.getY());
            codePointIterator.next();
        }
    }

    /**
     * returns the advance vector for the given string using the given parameters
     *
     * @param string                the string to be measured
     * @param textHeight            the height of a character
     * @param explicitXscaleFactor  explicitly set X scale factor
     * @param charXscaleFactor      individual X scale factor
     * @param charSpacing           character space
     * @param decompactDxfFontCoords <code>true</code>, if the DXF decompactification should be applied
     * @return the advance vector - even for empty strings!
     */
    @Override
    public @NotNull IVector2D getAdvance(final @NotNull String string, final double textHeight, final double explicitXscaleFactor, final double charXscaleFactor, final double charSpacing, final boolean decompactDxfFontCoords) {
        // The plain per-char advances are summed first, and any scaling is applied once at the
        // end.
        IVector2D base = IVector2D.ZERO;
        StringCodePointIterator codePointIterator = new StringCodePointIterator(string);
        while (codePointIterator.current() != -1) {
            CharShape charInstance = this.getChar(codePointIterator.current(), textHeight);
            if (charInstance == null) {
                charInstance = getDefaultChar(textHeight);
            }
            final IVector2D advance = charInstance.getAdvance(decompactDxfFontCoords);
            base = base.plus(advance);
            codePointIterator.next();
        }
        if (explicitXscaleFactor != 1 || charXscaleFactor != 1 || charSpacing != 0) {
            base = new ImmutableVector2D(base.getX() * charXscaleFactor * explicitXscaleFactor + charSpacing * string.length(), base.getY() * charXscaleFactor);
        }
        return base;
    }

    /**
     * returns a set of all characters defined by the font
     *
     * @return the set
     */
    @Override
    public @NotNull Set<Integer> getCharSet() {
        // A new set is built, so neither font's set is altered. Codes found in both fonts appear
        // once.
        Set<Integer> result = new HashSet<>(bigFont.getCharSet());
        result.addAll(standardFont.getCharSet());
        return result;
    }

    /**
     * Allows testing, if a certain character is defined in this font
     *
     * @param charCode
     * @return <code>true</code>, if it is defined
     */
    @Override
    public boolean containsChar(final int charCode) {
        return bigFont.containsChar(charCode) || standardFont.containsChar(charCode);
    }

    /**
     * Return the font type of this AC font instance
     */
    @Override
    public @NotNull FontType getFontType() {
        // A mixed pair reports BigFont. Otherwise the type both fonts share is returned.
        if (standardFont.getFontType() != bigFont.getFontType()) {
            return FontType.BigFont;
        }
        return bigFont.getFontType();
    }

    /**
     * Return the nominal size of the font in intrinsic units.
     *
     * @return the font size
     */
    @Override
    public double getSize() {
        return bigFont.getSize();
    }

    /**
     * @return <code>true</code>, if this is a substitution font (e.g. using Java font)
     */
    @Override
    public boolean isSubstitute() {
        // True if either font is a substitute.
        return bigFont.isSubstitute() || standardFont.isSubstitute();
    }

    /**
     * toString for debugging purposes
     */
    @Override
    public String toString() {
        return String.format("Bigfont Combi {%s|%s}", standardFont, bigFont);
    }
}
