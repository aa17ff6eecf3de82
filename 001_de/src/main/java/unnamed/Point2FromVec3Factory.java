package unnamed;

/**
 * A {@link Converter converter} from {@link Coords3D} to {@link Point22}.
 */
final class Point2FromVec3Factory implements Converter<Point22, Coords3D> {
    /**
     * Null maps to null; the z coordinate of the source is dropped.
     */
    @Override
    public Point22 apply(Coords3D base) {
        return base != null
                ? new Point22(base)
                : null;
    }
}
