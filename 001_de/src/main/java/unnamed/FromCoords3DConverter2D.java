/*
 * Builds a new AwtPoint2D from 3D coordinates, returning null for null input.
 */
package unnamed;

final class FromCoords3DConverter2D implements Converter<AwtPoint2D, Coords3D> {
    @Override
    public AwtPoint2D apply(Coords3D point) {
        return point != null ? new AwtPoint2D(point) : null;
    }
}
