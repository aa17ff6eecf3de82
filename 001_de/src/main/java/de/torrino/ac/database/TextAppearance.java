package de.torrino.ac.database;

import de.torrino.autocad.Document;

import unnamed.Angle;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Transform3D;

/**
 * Class TextAppearance
 *
 */

public interface TextAppearance
{
  //================================================
  // Method
  //================================================
  Point2 getFontStyle();

  double getTextHeight();

  String getTextString();

  Document getFont();

  Angle getColor();

  double getWidthFactor();

  Angle getBackground();

  TextStyle getLineSpacing();

  /**
   * Format flags come as an EnumFlags set of Mirror values.
   */
  EnumFlags<Mirror> getFormatCodec();

  /**
   * Horizontal and vertical alignment are separate values.
   */
  HAlign getHorizontalAlignment();

  TextVerticalAlign getVerticalAlignment();

  Point2 getOutlineStyle();

  Colour getTextColor();

  Transform3D getBounds();

}// TextAppearance
