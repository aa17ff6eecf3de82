/*
 * Record of one laid-out text piece: its AWT Shape, its colour and a visible flag. It is the
 * element type of TextSplitter.layoutShapes results.
 */
package de.torrino.ac.database;

import java.awt.Shape;

/**
 * Class TextRecord
 *
 */

public class TextRecord
{
  //================================================
  // Variables
  //================================================
  private final Shape shape;
  private final Colour color;
  private final boolean visible;

  //================================================
  // Constructors
  //================================================
  public TextRecord(Shape aShape, Colour theColor, boolean isVisible)
  {
    this.shape = aShape;
    this.color = theColor;
    // No copy is made, so a mutable Shape changed by the caller shows through getShape.
    this.visible = isVisible;
  }

  //================================================
  // Methods
  //================================================
  public Shape getShape()
  {
    return shape;
  }

  public Colour getColor()
  {
    return color;
  }

  public boolean isVisible()
  {
    return visible;
  }
}
