/*
 * Wraps another CharShape and multiplies every coordinate it reports by separate horizontal and
 * vertical factors, while the character code, fill mode and path count pass through unchanged.
 * Line arrays are scaled in place, the outline is wrapped in a ScaledShapeWrapper, and offsets and
 * advances are rebuilt as new immutable vectors.
 */
package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Pair;
import de.torrino.geom.ScaledShapeWrapper;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutableVector2D;

import java.awt.Shape;

public class ScaledCharShape implements CharShape {

  private final CharShape charShape;
  private final double scalingX, scalingY;

  /**
   * Returns null for a null shape and the shape itself when the factor is exactly 1, so unit
   * scaling adds no wrapper; any other factor, including 0 or a negative one, gives a uniformly
   * scaled wrapper.
   */
  public static CharShape getCharShape(CharShape charShape, double scaling) {
    if (charShape == null) return null;
    return scaling != 1. ? new ScaledCharShape(charShape, scaling) : charShape;
  }

  public ScaledCharShape(CharShape charShape, double scalingX, double scalingY) {
    this.charShape = charShape;
    this.scalingX = scalingX;
    this.scalingY = scalingY;
  }

  public ScaledCharShape(CharShape charShape, double scaling) {
    this(charShape, scaling, scaling);
  }

  @NotNull
  @Override
  public float[][][] getLineArray(boolean filled) {
    // The arrays returned by the delegate are multiplied in place and then returned; index 0 of
    // each point is x and index 1 is y, so a point (2, 3) with factors 0.5 and 2 becomes (1, 6).
    float[][][] rawLines = charShape.getLineArray(filled);
    for (int i=rawLines.length-1; i>=0; --i) {
      for (int j=rawLines[i].length-1; j>=0; --j) {
        rawLines[i][j][0] *= scalingX;
        rawLines[i][j][1] *= scalingY;
      }
    }
    return rawLines;
  }

  @NotNull
  @Override
  public synchronized Shape getShape(boolean filled) {
    return new ScaledShapeWrapper(charShape.getShape(filled), scalingX, scalingY);
  }

  @Override
  public int getCharacter() {
    return charShape.getCharacter();
  }

  @Override
  public boolean isFilled() {
    return charShape.isFilled();
  }

  @Override
  public Pair<IVector2D> getVerticalOffsets() {
    final Pair<IVector2D> rawOrigins = charShape.getVerticalOffsets();
    // A null pair from the delegate passes through as null; otherwise both vectors are scaled
    // component by component.
    if (rawOrigins == null) return null;
    return Pair.createPair(new ImmutableVector2D(rawOrigins.first.getX() * scalingX, rawOrigins.first.getY() * scalingY),
                           new ImmutableVector2D(rawOrigins.second.getX() * scalingX, rawOrigins.second.getY() * scalingY));
  }

  @NotNull
  @Override
  public IVector2D getAdvance(boolean verticalMode) {
    final IVector2D rawAdvance = charShape.getAdvance(verticalMode);
    return new ImmutableVector2D(rawAdvance.getX() * scalingX, rawAdvance.getY() * scalingY);
  }

  @Override
  public int getNumberPaths(boolean filled) {
    return charShape.getNumberPaths(filled);
  }

}
