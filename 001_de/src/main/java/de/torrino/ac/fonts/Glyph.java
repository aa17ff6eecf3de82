package de.torrino.ac.fonts;

import java.awt.Shape;

import unnamed.Transform;
import unnamed.ShapeData;

/**
 * A glyph is the graphical symbol that a font draws for a code point.
 */
public interface Glyph {

    /**
     * Returns the (x,y) points for each contour of the glyph.
     * Each contour is returned on its own.
     *
     * @param positioned set {@code true} if the outlines should be positioned
     * @return the point coordinates (in the third dimension)
     */
    float[][][] getOutlines(boolean positioned);

    /**
     * Returns the point count of the glyph.
     *
     * @param vertical {@code true} if the glyph should be oriented vertically
     * @return the point count
     * @see #getShape
     */
    int getPointCount(boolean vertical);

    /**
     * Returns the shape of the glyph.
     *
     * @param vertical {@code true} if the glyph should be oriented vertically
     * @return the shape of the glyph
     */
    Shape getShape(boolean vertical);

    /**
     * Tests if this glyph is a bitmap.
     *
     * @return {@code true} for bitmaps
     */
    boolean isBitmap();

    /**
     * Returns the bounding box of the glyph.
     * May be {@code null} for some glyphs.
     *
     * @return the bounding box
     */
    Transform<ShapeData> getBounds();

    /**
     * Returns the advance.
     *
     * @param vertical {@code true} if the advance should be given in the vertical direction
     * @return the advance
     */
    ShapeData getAdvance(boolean vertical);

}
