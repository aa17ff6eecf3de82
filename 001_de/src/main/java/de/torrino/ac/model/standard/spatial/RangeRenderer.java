package de.torrino.ac.model.standard.spatial;

import java.awt.Color;

import unnamed.Clip;
import unnamed.Quaternion;
import unnamed.TextRange;
import unnamed.TextSource;
import unnamed.Transform3D;

/**
 * A text of the spatial model as found by a text search: it can mark and measure ranges of its
 * characters.
 *
 * @see ShapeElement
 */
public interface RangeRenderer extends TextSource
{
  /**
   * Marks a range of the text: fills its area and draws its characters over it.
   *
   * @param target   the target
   * @param range    the characters
   * @param color    the colour of the area
   * @param interior the colour of the characters
   */
  void drawRange(StatefulDrawTarget target, TextRange range, Color color, Color interior);

  /**
   * Returns the bounds of a range of the text in the device coordinates of a target.
   *
   * @param target the target
   * @param range  the characters
   * @return the bounds; {@link Clip#EMPTY} if the range is not shown by the target
   */
  Clip getRangeBounds(StatefulDrawTarget target, TextRange range);

  /**
   * Returns the rotation which looks at the text from the front.
   *
   * @return the rotation
   */
  Quaternion getMetrics();

  /**
   * Places the text by a further transform, applied after the present one.
   *
   * @param transform the transform
   */
  void transform(Transform3D transform);
}
