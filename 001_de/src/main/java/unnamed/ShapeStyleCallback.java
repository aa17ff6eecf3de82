package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ShapeSymbol;
import de.torrino.ac.database.TextStyle;
import de.torrino.util.debug.Debug;

/**
 * {@link ObjectResolver} used by {@link ShapeReader} for linking {@link ShapeSymbol} and {@link TextStyle} instances.
 *
 */
class ShapeStyleCallback implements ObjectResolver {
  /**
   * The linking shape.
   */
  final ShapeSymbol shape;
  /**
   * The shape reader, to which this instance belongs.
   */
  final ShapeReader shapeReader;

  /**
   * Creates a new instance with the given parent reader and shape.
   * @param reader the shape reader
   * @param shape the shape to work with
   */
  ShapeStyleCallback(ShapeReader reader, ShapeSymbol shape) {
    this.shapeReader = reader;
    this.shape = shape;
  }

  @Override
  public void resolve(Handle o) {
    // Only a TextStyle is accepted. Any other object is logged, and the shape's style is left
    // unchanged.
    TextStyle style = o.getObject(TextStyle.class);
    if (style == null) {
      Debug.warn("Not a STYLE: %0", o.describe());
      return;
    }
    shape.setTextStyle(style);
  }
}
