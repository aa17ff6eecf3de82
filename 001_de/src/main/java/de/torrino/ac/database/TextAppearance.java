package de.torrino.ac.database;

import de.torrino.autocad.Document;

import unnamed.Angle;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Transform3D;

/**
 * The properties a single-line text (TEXT, ATTRIB, ATTDEF, an attribute of a block content) is
 * laid out from (MTextLayout.layoutText, computeTransform); the names are those of the text
 * entities (TextEntity) that implement it.
 */

public interface TextAppearance
{
  //================================================
  // Method
  //================================================
  Point2 getPosition();

  double getHeight();

  String getContents();

  Document getDocument();

  Angle getRotation();

  double getAspectRatio();

  Angle getSlant();

  TextStyle getStyle();

  /**
   * Format flags come as an EnumFlags set of Mirror values.
   */
  EnumFlags<Mirror> getMirror();

  /**
   * Horizontal and vertical alignment are separate values.
   */
  HAlign getHAdjust();

  TextVerticalAlign getVAdjust();

  Point2 getAdjustPoint();

  Colour getResolvedColor();

  Transform3D getTransformOrIdentity();

}// TextAppearance
