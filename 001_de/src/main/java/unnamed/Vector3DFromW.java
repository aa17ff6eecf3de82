package unnamed;

/**
 * Lambda factory that creates a Point32 from a Coords2D.
 * @see unnamed.Point32#FROM_W_FACTORY
 */
final class Vector3DFromW implements Converter<Point32, Coords2D> {

  @Override
  public Point32 apply(Coords2D w) {
    // Null passes through, since fromW returns null for null.
    return Point32.fromW(w);
  }

}
