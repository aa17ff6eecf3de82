package unnamed;

/**
 * Lambda factory that creates a Vector2D from a Coords2D.
 * @see unnamed.Vector2D#FROM_W_FACTORY
 */
final class Vector2DFromW implements Converter<Vector2D, Coords2D> {

  @Override
  public Vector2D apply(Coords2D w) {
    // Null input maps to null instead of throwing.
    if (w != null) {
      return new Vector2D(w);
    }
    return null;
  }

}
