package unnamed;

/**
 * Lambda factory that creates a Point32 from a Coords3D.
 * @see unnamed.Point32#FROM_Y_FACTORY
 */
final class Vector3DFromY implements Converter<Point32, Coords3D> {

  @Override
  public Point32 apply(Coords3D y) {
    // Null passes through, since fromY returns null for null.
    return Point32.fromY(y);
  }

}
