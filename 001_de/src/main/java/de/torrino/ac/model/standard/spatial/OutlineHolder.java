package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.fonts.Glyph;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

import unnamed.DrawableShape;
import unnamed.AffineTransform3D;
import unnamed.ShapeData;
import unnamed.Vector3;

/**
 * The outline of one character of a text, in glyph units, drawn at the pen position.
 *
 * @see GlyphCache
 * @see TextElement
 */
public class OutlineHolder
{
  private final Glyph glyph;
  private final boolean vertical;
  private final Shape shape;

  /**
   * Constructor.
   *
   * @param glyph    the font glyph
   * @param vertical {@code true} for the glyph of vertical text
   */
  public OutlineHolder(Glyph glyph, boolean vertical)
  {
    this.glyph = glyph;
    this.vertical = vertical;
    // The shape is read once; null marks a blank character, and every method below checks it
    // before using the glyph's outline.
    this.shape = glyph.getShape(vertical);
  }

  /**
   * @return the number of drawable elements of the outline; zero for a blank character
   */
  public int getLength()
  {
    // A blank character reports zero even if the glyph itself reports points.
    return shape != null ? glyph.getPointCount(vertical) : 0;
  }

  /**
   * @return {@code true} if the outline is filled, so the glyphs of a text must be drawn as one
   * group
   */
  public boolean needsClip()
  {
    return glyph.isBitmap();
  }

  /**
   * @return the pen advance after this character
   */
  public ShapeData getAdvance()
  {
    return glyph.getAdvance(vertical);
  }

  /**
   * Draws the outline to a collecting target.
   *
   * @param target    the target
   * @param transform the transform to the pen position
   * @param color     the colour
   * @param penWidth  the pen width
   */
  public void draw(PaintTarget target, AffineTransform3D transform, Color color, double penWidth)
  {
    if (shape != null)
      target.drawShape(new DrawableShape<Shape>(shape, transform, needsClip()), color, penWidth);
  }

  /**
   * Paints the outline at the current position of a painter.
   *
   * @param painter  the painter
   * @param color    the colour
   * @param penWidth the pen width
   */
  public void paint(StatefulDrawTarget painter, Color color, double penWidth)
  {
    if (shape != null)
      painter.drawShape(new DrawableShape<Shape>(shape, needsClip()), color, penWidth);
  }

  /**
   * Returns the contours of the outline, each as a list of points.
   *
   * @return the contours, or {@code null} for a blank character
   */
  public Vector3[][] getOutline()
  {
    if (shape == null)
      return null;
    // Each contour point is read as an x, y pair in glyph units.
    final float[][][] contours = glyph.getOutlines(false);
    final Vector3[][] result = new Vector3[contours.length][];
    for (int i = 0; i < contours.length; i++)
    {
      result[i] = new Vector3[contours[i].length];
      for (int j = 0; j < contours[i].length; j++)
        result[i][j] = new Vector3(contours[i][j][0], contours[i][j][1], 0);
    }
    return result;
  }

  /**
   * Returns the path of the outline moved to a pen position.
   *
   * @param x the x of the pen position
   * @param y the y of the pen position
   * @return the path, or {@code null} for a blank character
   */
  public PathIterator getPathIterator(double x, double y)
  {
    // This is a pure translation: the path keeps glyph units and is neither scaled nor rotated.
    return shape != null ? shape.getPathIterator(AffineTransform.getTranslateInstance(x, y)) : null;
  }
}
