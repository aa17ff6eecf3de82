package unnamed;

/**
 * Lambda factory that creates a Vector2D from a Coords3D.
 * @see unnamed.Vector2D#FROM_Y_FACTORY
 */
final class Vector2DFromY implements Converter<Vector2D, Coords3D> {

  @Override
  public Vector2D apply(Coords3D y) {
    // Null input maps to null instead of throwing.
    if (y != null) {
      return new Vector2D(y);
    }
    return null;
  }

}
