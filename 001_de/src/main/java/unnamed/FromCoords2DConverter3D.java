/*
 * Delegates to Vector3.fromCoords2D, so null 2D coordinates give null.
 */
package unnamed;

final class FromCoords2DConverter3D implements Converter<Vector3, Coords2D> {
    @Override
    public Vector3 apply(Coords2D point) {
        return Vector3.fromCoords2D(point);
    }
}
