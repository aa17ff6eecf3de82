/*
 * Wraps a glyph and multiplies each x and y it reports by one factor: outline points, the drawn
 * shape, both bounds corners and the advance. The point count and bitmap flag come from the
 * wrapped glyph as they are, since scaling neither adds points nor changes the glyph's kind.
 */
package de.torrino.ac.fonts;

import de.torrino.geom.ScaledShapeWrapper;

import java.awt.Shape;

import unnamed.Position2;
import unnamed.ShapeData;
import unnamed.Transform;

/**
 * A glyph drawn at another size: the outlines, shape, bounds and advance of the wrapped glyph,
 * scaled by the given factor.
 */
public class ScaledGlyph implements Glyph {
    private final Glyph glyph;
    /**
     * One factor serves both axes, so a scale of 2 turns the point (3, 1) into (6, 2) and keeps
     * the glyph's proportions.
     */
    private final double scale;

    public ScaledGlyph(Glyph glyph, double scale) {
        this.glyph = glyph;
        this.scale = scale;
    }

    @Override
    public float[][][] getOutlines(boolean positioned) {
        // The points of the array the wrapped glyph returns are scaled in place.
        final float[][][] outlines = glyph.getOutlines(positioned);
        for (float[][] outline : outlines) {
            for (float[] point : outline) {
                point[0] *= scale;
                point[1] *= scale;
            }
        }
        return outlines;
    }

    @Override
    public int getPointCount(boolean vertical) {
        // Scaling moves points but adds or removes none, so the count is the wrapped glyph's.
        return glyph.getPointCount(vertical);
    }

    @Override
    public Shape getShape(boolean vertical) {
        return new ScaledShapeWrapper(glyph.getShape(vertical), scale, scale);
    }

    @Override
    public boolean isBitmap() {
        return glyph.isBitmap();
    }

    @Override
    public Transform<ShapeData> getBounds() {
        final Transform<ShapeData> bounds = glyph.getBounds();
        // A glyph without bounds stays without bounds instead of failing when its corners are
        // scaled.
        if (bounds == null)
            return null;
        // Both corners are scaled about the origin; with scale 0.5 a box from (-2, 0) to (4, 8)
        // becomes (-1, 0) to (2, 4).
        return Transform.pairOf(new Position2(bounds.first.getX() * scale, bounds.first.getY() * scale),
                                new Position2(bounds.second.getX() * scale, bounds.second.getY() * scale));
    }

    @Override
    public ShapeData getAdvance(boolean vertical) {
        final ShapeData advance = glyph.getAdvance(vertical);
        return new Position2(advance.getX() * scale, advance.getY() * scale);
    }
}
