/*
 * Wraps another AcFont, passes every AcFont call straight to it, and adds two helpers that place
 * one character at a given position. addCharBounds grows a caller-owned rectangle by the
 * character's outline bounds. addCharShape copies the character's outline segment by segment into
 * a GeneralPathShape. Both helpers look the character up at size 1, fall back to the font's
 * default character, and return the advance for the same shape. A caller laying out a string can
 * feed each returned advance into the next position. The wrapper keeps no state besides the
 * wrapped font, so calls need no particular order.
 */
package de.torrino.ac.model.java2d;

import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.CharShape;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Transformation3D;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Set;

/**
 * Font wrapper which adds Java2D based helper methods.
 */
public class AcFontJava2D implements AcFont {
    /**
     * Target of all delegated calls; set once in the constructor and never replaced.
     */
    @NotNull
    private final AcFont wrappedFont;

    public AcFontJava2D(@NotNull AcFont wrappedFont) {
        this.wrappedFont = wrappedFont;
    }

    @Override
    @NotNull
    public String getFontName() {
        return wrappedFont.getFontName();
    }

    /**
     * Adds the bounds of a character to the given bounds.
     *
     * @param bounds bounds to add to
     * @param c      the character
     * @param pos    the position
     * @param upperCase accept lower case characters as if they were upper case
     * @return the advance vector
     */
    public IVector2D addCharBounds(@NotNull Rectangle2D bounds, int c, @NotNull IVector2D pos, boolean upperCase) {
        // The character is fetched at size 1, with the size-1 default character as fallback, so
        // bounds and advance are in size-1 units. A character missing from the font therefore
        // still yields a shape.
        final CharShape charShape = getChar(c, 1, getDefaultChar(1));
        // The same upperCase flag is used here and for the advance below, so the returned advance
        // belongs to the measured outline.
        final Rectangle2D charBounds = charShape.getShape(upperCase).getBounds2D();
        // The outline bounds are relative to the character origin; shifting x and y by pos moves
        // them into the caller's coordinates. For example, bounds at (0, -7) with pos (10, 0)
        // become (10, -7), with width and height unchanged.
        charBounds.setRect(charBounds.getX() + pos.getX(), charBounds.getY() + pos.getY(), charBounds.getWidth(),
                charBounds.getHeight());
        // Rectangle2D.add forms the union, so the caller's rectangle only ever grows and can
        // collect several characters in turn.
        bounds.add(charBounds);
        return charShape.getAdvance(upperCase);
    }

    /**
     * Adds the shape of a character to the given shape.
     *
     * @param shape  shape to add to
     * @param c      the character
     * @param pos    the position
     * @param upperCase accept lower case characters as if they were upper case
     * @return the advance vector
     */
    public IVector2D addCharShape(@NotNull GeneralPathShape shape, int c, @NotNull IVector2D pos, boolean upperCase) {
        final CharShape charShape = getChar(c, 1, getDefaultChar(1));
        // Translating through the path iterator delivers coordinates already offset by pos. A move
        // to (1, 2) with pos (10, 0) arrives as (11, 2).
        final AffineTransform t = AffineTransform.getTranslateInstance(pos.getX(), pos.getY());
        final PathIterator pi = charShape.getShape(upperCase).getPathIterator(t);
        // Six slots hold the largest segment, a cubic with two control points and an end point;
        // shorter segments use only the leading pairs.
        final double[] data = new double[6];
        while (!pi.isDone()) {
            // Each Java2D segment type maps one-to-one onto the matching GeneralPathShape call.
            // Quads pass control and end points, and cubics pass both control points and the end
            // point.
            switch (pi.currentSegment(data)) {
                case PathIterator.SEG_MOVETO:
                    shape.moveTo(new Point2D.Double(data[0], data[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    shape.lineTo(new Point2D.Double(data[0], data[1]));
                    break;
                case PathIterator.SEG_QUADTO:
                    shape.quadTo(new Point2D.Double(data[0], data[1]),
                                 new Point2D.Double(data[2], data[3]));
                    break;
                case PathIterator.SEG_CUBICTO:
                    shape.curveTo(new Point2D.Double(data[0], data[1]),
                                  new Point2D.Double(data[2], data[3]),
                                  new Point2D.Double(data[4], data[5]));
                    break;
                case PathIterator.SEG_CLOSE:
                    shape.closePath();
                    break;
            }
            // Advancing after the switch ensures every segment is visited exactly once, including
            // a close that carries no coordinates.
            pi.next();
        }
        return charShape.getAdvance(upperCase);
    }

    @Override
    @NotNull
    public CharShape getDefaultChar(double size) {
        return wrappedFont.getDefaultChar(size);
    }

    @Override
    public CharShape getChar(int c, double size) {
        return wrappedFont.getChar(c, size);
    }

    @Override
    @NotNull
    public CharShape getChar(int c, double size, @NotNull CharShape defaultShape) {
        return wrappedFont.getChar(c, size, defaultShape);
    }

    @Override
    public double getHorizontalAdvance(double size) {
        return wrappedFont.getHorizontalAdvance(size);
    }

    @Override
    public double getVerticalAdvance(double size) {
        return wrappedFont.getVerticalAdvance(size);
    }

    @Override
    public double getLeading(double size) {
        return wrappedFont.getLeading(size);
    }

    @Override
    public double getAscent(double size) {
        return wrappedFont.getAscent(size);
    }

    @Override
    public double getDescent(double size) {
        return wrappedFont.getDescent(size);
    }

    @Override
    @NotNull
    public BoundingBox3D getBoundingBox(@NotNull String text, double x, double y, double z, double size, boolean vertical) {
        return wrappedFont.getBoundingBox(text, x, y, z, size, vertical);
    }

    @Override
    @NotNull
    public BoundingBox2D getBounds(@NotNull String text, double x, double y, double size, double lineSpace, boolean vertical) {
        return wrappedFont.getBounds(text, x, y, size, lineSpace, vertical);
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull String text,
                          double x, double y, double z, double size, boolean vertical) {
        wrappedFont.addBounds(bounds, trafo, text, x, y, z, size, vertical);
    }

    @Override
    @NotNull
    public IVector2D getAdvance(@NotNull String text, double x, double y, double size, double lineSpace, boolean vertical) {
        return wrappedFont.getAdvance(text, x, y, size, lineSpace, vertical);
    }

    @Override
    @NotNull
    public Set<Integer> getCharSet() {
        return wrappedFont.getCharSet();
    }

    @Override
    public boolean containsChar(int c) {
        return wrappedFont.containsChar(c);
    }

    @Override
    public double getSize() {
        return wrappedFont.getSize();
    }

    @Override
    @NotNull
    public FontType getFontType() {
        return wrappedFont.getFontType();
    }

    @Override
    @Nullable
    public String getFontLocation() {
        return wrappedFont.getFontLocation();
    }

    @Override
    public boolean isSubstitute() {
        return wrappedFont.isSubstitute();
    }
}
