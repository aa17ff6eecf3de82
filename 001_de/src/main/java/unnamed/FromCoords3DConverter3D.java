/*
 * Delegates to Vector3.fromCoords3D, which copies x, y and z, and gives null for null input.
 */
package unnamed;

final class FromCoords3DConverter3D implements Converter<Vector3, Coords3D> {
    @Override
    public Vector3 apply(Coords3D point) {
        return Vector3.fromCoords3D(point);
    }
}
