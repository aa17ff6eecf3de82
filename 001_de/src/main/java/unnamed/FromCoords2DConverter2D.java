/*
 * Converts 2D coordinates into a new AwtPoint2D, returning null for null input.
 */
package unnamed;

final class FromCoords2DConverter2D implements Converter<AwtPoint2D, Coords2D> {
    @Override
    public AwtPoint2D apply(Coords2D point) {
        return point != null ? new AwtPoint2D(point) : null;
    }
}
