/*
 * Holds one run of text with a copied CharacterFormat, an optional 2D offset and extra line
 * segments. It turns them into paths, outlines, drawing, measurements, decoration lines or an AWT
 * Shape through the style's TextFont. The BreakRule flags given to the path, outline and draw
 * methods add extra points: the origin for a leading space and the measured width/height corner at
 * the end. Stored segments are kept in glyph-local space and get the offset added when output.
 * splitAt uses CharBreakIterator and the static boundaryTable to cut the text where a line width
 * is exceeded.
 */
package de.torrino.ac.database;

import de.torrino.ac.fonts.FontFlavor;
import de.torrino.ac.fonts.LineBreakClass;
import de.torrino.ac.fonts.TextFont;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.BreakIterator;

import unnamed.AffineTransform2D;
import unnamed.AwtPoint2D;
import unnamed.BoundingBox;
import unnamed.BoundingBox2D;
import unnamed.BoundingBoxImpl;
import unnamed.ClipUtils;
import unnamed.CodePointIterator;
import unnamed.EnumFlags;
import unnamed.Path2D;
import unnamed.Point2;
import unnamed.ShapeData;
import unnamed.Transform3D;
import unnamed.Transforms;

/**
 * A piece of text laid out with a given text style.
 */
public class Glyph {
    public static final double defaultAngle = Math.toRadians(75.0);

    /**
     * Rows are the class before an offset and columns the class after; a true cell allows a break.
     * The static block allows a break after SP or ID, before ID, and before OP unless the class
     * before is also OP. Every other pair stays false, XX with XX included. Example: OP then OP
     * gives no break, SP then OP gives one.
     */
    static final boolean[][] boundaryTable;
    static {
        final int classCount = LineBreakClass.values().length;
        boundaryTable = new boolean[classCount][classCount];
        final int sp = LineBreakClass.SP.ordinal();
        final int id = LineBreakClass.ID.ordinal();
        final int op = LineBreakClass.OP.ordinal();
        for (int i = 0; i < classCount; i++) {
            boundaryTable[sp][i] = true;
            boundaryTable[id][i] = true;
            boundaryTable[i][id] = true;
            // Run for every i, this leaves the diagonal cell as the only false cell in the OP
            // column. The other writes in the loop set the SP and ID cells of that column true.
            boundaryTable[i][op] = i != op;
        }
    }

    /**
     * Flags used by getPath and tried first in getLines.
     */
    public static final EnumFlags<BreakRule> defaultOptions = BreakRule.CODEC;
    public static final EnumFlags<BreakRule> startOnly = EnumFlags.ofElementsInterned16(BreakRule.AtStart);
    public static final EnumFlags<BreakRule> endOnly = EnumFlags.ofElementsInterned16(BreakRule.AtEnd);
    /**
     * Fallback used by getLines when the default path is invalid. It lacks IgnoreEmpty, so the end
     * corner is always added.
     */
    public static final EnumFlags<BreakRule> bothEnds = EnumFlags.ofElementsInterned16(BreakRule.AtStart, BreakRule.AtEnd);


    private String content;
    /**
     * Translation applied after layout; null means none. setOffset replaces it, while addOffset
     * moves it in place.
     */
    private AwtPoint2D offset;
    /**
     * Holds its own CharacterFormat built from the one passed in.
     */
    private final CharacterFormat style;
    /**
     * Extra segments in glyph-local coordinates, in insertion order. The field is null until
     * addUnderline is first called.
     */
    private Line2D[] underlines;

    /**
     * Creates a new instance of this Glyph.
     *
     * @param value the characters
     * @param style   the style to use
     */
    public Glyph(String value, CharacterFormat style) {
        this.content = value;
        this.style = new CharacterFormat(style);
    }

    public BoundingBoxImpl getPath() {
        return getPathWith(defaultOptions);
    }

    public BoundingBoxImpl getPathWith(EnumFlags<BreakRule> breakRules) {
        BoundingBoxImpl path = layoutPath(content, style);
        // The extra points only widen the box. A leading space adds the origin, and AtEnd adds the
        // (width, height) corner from getBounds, unless the text is empty and IgnoreEmpty is set.
        if (breakRules.contains(BreakRule.AtStart) && !content.isEmpty() && Character.isSpaceChar(content.charAt(0))) {
            // if the first character is whitespace
            path.add(new AwtPoint2D(0.0, 0.0));
        }
        if (breakRules.contains(BreakRule.AtEnd) && (!content.isEmpty() || !breakRules.contains(BreakRule.IgnoreEmpty))) {
            // non-empty strings expand to the end of the input
            path.add(new AwtPoint2D(getBounds()));
        }
        // Segment endpoints are added before translating, because the segments are stored without
        // the offset.
        if (this.underlines != null) {
            for (int i = underlines.length - 1; i >= 0; i--) {
                Point2D p1 = underlines[i].getP1();
                Point2D p2 = underlines[i].getP2();
                path.add(new AwtPoint2D(p1));
                path.add(new AwtPoint2D(p2));
            }
        }
        // The offset is applied last, so layout points, extra points and segments all move
        // together.
        if (offset != null) {
            path.translate(offset.x, offset.y, 0.0);
        }
        return path;
    }

    /**
     * Creates the outline of this glyph.
     *
     * @param breakRules flags defining which additional points are included.
     * @return the outline of the glyph.
     */
    public BoundingBox2D getOutline(EnumFlags<BreakRule> breakRules) {
        // Same extra-point rules as getPathWith, applied to the 2D outline instead of the path.
        BoundingBox2D path = layoutOutline(content, style);
        if (breakRules.contains(BreakRule.AtStart) && !content.isEmpty() && Character.isSpaceChar(content.charAt(0))) {
            // if the first character is whitespace
            path.addPoint(new AwtPoint2D(0.0, 0.0));
        }
        if (breakRules.contains(BreakRule.AtEnd) && (!content.isEmpty() || !breakRules.contains(BreakRule.IgnoreEmpty))) {
            // non-empty strings expand to the end of the input
            path.addPoint(new AwtPoint2D(getBounds()));
        }
        if (this.underlines != null) {
            for (int i = underlines.length - 1; i >= 0; i--) {
                Point2D p1 = underlines[i].getP1();
                Point2D p2 = underlines[i].getP2();
                path.addPoint(new AwtPoint2D(p1));
                path.addPoint(new AwtPoint2D(p2));
            }
        }
        if (offset != null) {
            path.translate(offset.x, offset.y);
        }
        return path;
    }

    /**
     * Draws the glyph into a bounding box.
     *
     * @param box the box to draw the content into.
     * @param tr    the location of the box
     * @param breakRules flags defining which additional points are included.
     */
    public void draw(BoundingBox box, Transform3D tr, EnumFlags<BreakRule> breakRules) {
        if (offset != null) {
            // Multiplying the offset into tr places the font drawing and all extra points below at
            // the offset position. The stored points are not changed.
            tr = tr.multiply(Transforms.translation3DFrom2D(offset));
        }
        style.getFont().draw(box, tr,
                content,
                style.getHeight(),
                style.getAspectRatio(),
                style.getCharSpacing(),
                style.getWordSpacing(),
                style.isFixedSpacing());
        if (breakRules.contains(BreakRule.AtStart) && !content.isEmpty() && Character.isSpaceChar(content.charAt(0))) {
            // if the first character is whitespace
            box.add(tr.transform(Point2.ORIGIN));
        }
        if (breakRules.contains(BreakRule.AtEnd) && (!content.isEmpty() || !breakRules.contains(BreakRule.IgnoreEmpty))) {
            // non-empty strings expand to the end of the input
            box.add(tr.transform(new AwtPoint2D(getBounds())));
        }
        if (this.underlines != null) {
            for (int i = underlines.length - 1; i >= 0; i--) {
                Point2D p1 = underlines[i].getP1();
                Point2D p2 = underlines[i].getP2();
                box.add(tr.transform(new AwtPoint2D(p1)));
                box.add(tr.transform(new AwtPoint2D(p2)));
            }
        }
    }

    public static BoundingBoxImpl layoutPath(String value, CharacterFormat style) {
        return style.getFont().getTextPath(value, style.getHeight(), style.getAspectRatio(), style.getCharSpacing(), style.getWordSpacing(), style.isFixedSpacing());
    }

    public static BoundingBox2D layoutOutline(String value, CharacterFormat style) {
        return style.getFont().getTextShape(value, style.getHeight(), style.getAspectRatio(), style.getCharSpacing(), style.getWordSpacing(), style.isFixedSpacing());
    }

    /**
     * The (width, height) of the laid-out text, measured again from the font on each call.
     */
    public ShapeData getBounds() {
        return layoutBounds(content, style);
    }

    public static ShapeData layoutBounds(String value, CharacterFormat style) {
        return style.getFont().measureText(value, style.getHeight(), style.getAspectRatio(), style.getCharSpacing(), style.getWordSpacing(), style.isFixedSpacing());
    }

    public double getWidth() {
        return layoutWidth(content, style);
    }

    public static double layoutWidth(String value, CharacterFormat style) {
        // The width is the x of the measured bounds and the height its y.
        return layoutBounds(value, style).getX();
    }

    public double getHeight() {
        return layoutHeight(content, style);
    }

    public static double layoutHeight(String value, CharacterFormat style) {
        return layoutBounds(value, style).getY();
    }

    double getOffsetX() {
        return offset != null ? offset.x : 0.0;
    }

    double getOffsetY() {
        return offset != null ? offset.y : 0.0;
    }

    public String getText() {
        return content;
    }

    public TextFont getFont() {
        return style.getFont();
    }

    public double getFontSize() {
        return style.getHeight();
    }

    void setOffset(double x, double y) {
        offset = new AwtPoint2D(x, y);
    }

    public Colour getColor() {
        return style.getColor();
    }

    /**
     * Splits the text into a part that fits within width and the rest, returning {left, right}, or
     * {null, this} when no split is made. width is reduced by offset.x first, so width 100 with
     * offset.x 20 tests prefixes against 80. The left part keeps this offset and loses trailing
     * spaces. The right part starts at the break, spaces included, and has no offset.
     */
    Glyph[] splitAt(double width) {
        final TextFont font = getFont();
        final double fontSize = getFontSize();
        int found = -1;
        if (offset != null) {
            width -= offset.x;
        }

        // Trailing spaces are ignored when testing the whole text, so text that only overflows
        // through trailing spaces is not split.
        BoundingBoxImpl pathTest = font.getTextPath(trimTrailingSpaces(content), fontSize, style.getAspectRatio(), style.getCharSpacing(), style.getWordSpacing(), style.isFixedSpacing());
        if (pathTest.isValid()) {
            final Point2 second = pathTest.getMax();
            final Point2 third = pathTest.getCenter();
            // When the centre of the path is already past the width, the forward search from the
            // start is used. Otherwise the backward search from the end is used.
            if (second.getX() > width) {
                final CharBreakIterator boundariesIterator = new CharBreakIterator();
                boundariesIterator.setText(content);
                int passed;
                if (third.getX() > width) {
                    // search forward for the last boundary which still fits
                    int maxIndex = boundariesIterator.first();
                    // A boundary at 0 would give an empty left part, so the search starts at the
                    // next boundary.
                    if (maxIndex == 0) {
                        maxIndex = boundariesIterator.next();
                    }
                    for (; maxIndex != BreakIterator.DONE; maxIndex = boundariesIterator.next()) {
                        pathTest = font.getTextPath(trimTrailingSpaces(content.substring(0, maxIndex)), fontSize, style.getAspectRatio(), style.getCharSpacing(), style.getWordSpacing(), style.isFixedSpacing());
                        // The found > 0 test lets the first boundary be taken even when its prefix
                        // is already too wide. Example: boundaries 4 and 9 whose prefixes are both
                        // too wide make found 4, then the loop breaks at 9 and the split is at 4.
                        if (pathTest.isValid() && pathTest.getMax().getX() > width && found > 0) {
                            break;
                        }
                        found = maxIndex;
                    }
                } else {
                    // start from the top and search backwards for something suitable
                    passed = boundariesIterator.last();
                    // Each tried boundary becomes found before testing. When no earlier prefix
                    // fits, the loop ends on previous() returning 0 or DONE and keeps the smallest
                    // prefix tried, even though it is too wide.
                    while (passed > 0) {
                        found = passed;
                        pathTest = font.getTextPath(trimTrailingSpaces(content.substring(0, passed)), fontSize, style.getAspectRatio(), style.getCharSpacing(), style.getWordSpacing(), style.isFixedSpacing());
                        if (pathTest.isValid() && pathTest.getMax().getX() > width) {
                            passed = boundariesIterator.previous();
                        } else {
                            break;
                        }
                    }
                }
                // A split at or past the text length would leave the right part empty, so it
                // counts as no split.
                if (found >= content.length()) {
                    found = -1;
                }
            }
        }
        // found stays -1 when the trimmed text fits or its path is invalid.
        if (found > 0) {
            Glyph leftHalf = new Glyph(trimTrailingSpaces(content.substring(0, found)), style);
            leftHalf.setOffset(getOffsetX(), getOffsetY());
            Glyph rightHalf = new Glyph(content.substring(found), style);
            return new Glyph[]{leftHalf, rightHalf};
        }
        return new Glyph[]{null, this};
    }

    private static String trimTrailingSpaces(String word) {
        // Drops trailing characters for which Character.isSpaceChar is true, one at a time: "ab  "
        // gives "ab", and a text of only spaces gives "".
        while (!word.isEmpty() && Character.isSpaceChar(word.charAt(word.length() - 1))) {
            word = word.substring(0, word.length() - 1);
        }
        return word;
    }

    public void addOffset(double x, double y) {
        if (offset != null) {
            // Unlike setOffset, this moves an existing offset point in place.
            offset.translate(x, y);
        } else {
            offset = new AwtPoint2D(x, y);
        }
    }

    public boolean hasUnderline() {
        // flag bit 0: underline
        return (style.getFlags() & 1) != 0;
    }

    public boolean hasOverline() {
        // flag bit 1: overline
        return (style.getFlags() & 2) != 0;
    }

    public double getWidthFactor() {
        return style.getAspectRatio();
    }

    public double getObliqueFactor() {
        // Tangent of the slant angle, used as the shear term in toShape.
        return style.getSlantAngle().tan();
    }

    public double getCharSpacingFactor() {
        // Fixed spacing forces a factor of 1.0 and ignores the style's char spacing.
        return style.isFixedSpacing() ? 1.0 : style.getCharSpacing();
    }

    public double getWordSpacing() {
        return style.getWordSpacing();
    }

    public boolean isVertical() {
        // Reports the same flag as isFixedSpacing; toShape passes it to the font glyph's shape and
        // advance lookups.
        return style.isFixedSpacing();
    }

    public CharacterFormat getStyle() {
        return style;
    }

    void addUnderline(Line2D line) {
        // Grows the array by one on every call and copies the old entries, so insertion order is
        // kept.
        if (underlines == null) {
            underlines = new Line2D[1];
        } else {
            Line2D[] newLines = new Line2D[underlines.length + 1];
            System.arraycopy(underlines, 0, newLines, 0, underlines.length);
            underlines = newLines;
        }
        underlines[underlines.length - 1] = line;
    }

    /**
     * Shared empty result, returned when there are no lines at all.
     */
    private static final Line2D[] EMPTY_LINES = {};

    /**
     * Creates a set of lines that make up the underline and overline.
     *
     * @return a set of all lines.
     */
    public Line2D[] getLines() {
        // The result holds the stored segments plus one slot for each of the underline and
        // overline flags.
        int nline = underlines != null ? underlines.length : 0;
        if (hasUnderline()) {
            nline++;
        }
        if (hasOverline()) {
            nline++;
        }
        if (nline == 0) {
            return EMPTY_LINES;
        }
        Line2D[] lines = new Line2D[nline];
        int linenumber = 0;
        if (underlines != null) {
            for (int i = 0; i < underlines.length; i++, linenumber++) {
                // Stored segments are glyph-local, so the offset is added here.
                lines[linenumber] = new Line2D.Double(getOffsetX() + underlines[i].getX1(),
                                                      getOffsetY() + underlines[i].getY1(),
                                                      getOffsetX() + underlines[i].getX2(),
                                                      getOffsetY() + underlines[i].getY2());
            }
        }
        if (hasUnderline() || hasOverline()) {
            // The path already includes the offset, so its x range is used as it is, while y still
            // needs getOffsetY. When the default path is invalid, bothEnds adds the end corner and
            // possibly the origin, which can make it valid.
            BoundingBoxImpl path = getPathWith(defaultOptions);
            if (!path.isValid()) {
                path = getPathWith(bothEnds);
            }
            if (path.isValid()) {
                if (hasUnderline()) {
                    // The underline sits 0.2 × height below the offset baseline and the overline
                    // 1.1 × height above it. Height 10 with offset y 5 gives y ≈ 3 and y ≈ 16; the
                    // float constants make the values inexact.
                    lines[linenumber++] = new Line2D.Double(path.getMin().getX(),
                                                            getOffsetY() + -0.2f * style.getHeight(),
                                                            path.getMax().getX(),
                                                            getOffsetY() + -0.2f * style.getHeight());
                }
                if (hasOverline()) {
                    lines[linenumber++] = new Line2D.Double(path.getMin().getX(),
                                                            getOffsetY() + 1.1f * style.getHeight(),
                                                            path.getMax().getX(),
                                                            getOffsetY() + 1.1f * style.getHeight());
                }
            }
        }
        // Debug.h is given whether every slot was filled. That is false when the path stays
        // invalid and the decoration slots remain null.
        Debug.h(linenumber == lines.length);
        return lines;
    }

    public boolean isTrueType() {
        return getFont().getType() == FontFlavor.TTF;
    }

    public Shape toShape() {
        Path2D path = ClipUtils.newPath();
        final TextFont font = getFont();
        final double fontSize = getFontSize();
        AwtPoint2D origin = getOffsetVector();
        // The starting transform uses the font size scaled by the width factor, the oblique factor
        // as shear and the offset as translation. Each glyph's advance is then added on top of it.
        AffineTransform2D tr = new AffineTransform2D(fontSize * getWidthFactor(), fontSize * getWidthFactor() * getObliqueFactor(), origin.x, 0.0, fontSize, origin.y);
        final CodePointIterator codes = new CodePointIterator(this.getText());
        int i = 0;
        int index = codes.first();
        final double scaleY = getCharSpacingFactor();
        final double rotation = getWordSpacing();
        final boolean vertical = isVertical();
        while (index != BreakIterator.DONE) {
            // Code points without a glyph use the font's default glyph at scale 1.0.
            de.torrino.ac.fonts.Glyph glyph = font.getGlyphOrDefault(index, 1.0, font.getDefaultGlyph(1.0));
            path.append(ClipUtils.transformedShape(glyph.getShape(vertical), tr), false);
            ShapeData vec = glyph.getAdvance(vertical);
            // After each glyph, its advance x and y are multiplied by getCharSpacingFactor, and
            // getWordSpacing is added to x only.
            tr.translate(vec.getX() * scaleY + rotation, vec.getY() * scaleY);
            index = codes.next();
            i++;
        }
        if (this.underlines != null) {
            // Stored segments are placed relative to the offset origin, as in getLines.
            for (Line2D l : underlines) {
                path.append(new Line2D.Double(origin.x + l.getX1(), origin.y + l.getY1(),
                                              origin.x + l.getX2(), origin.y + l.getY2()), false);
            }
        }
        return path;
    }

    public AwtPoint2D getOffsetVector() {
        // A new AwtPoint2D is built from the offset on each call, or a default-constructed one
        // when there is no offset.
        return offset != null ? new AwtPoint2D(offset) : new AwtPoint2D();
    }
}
