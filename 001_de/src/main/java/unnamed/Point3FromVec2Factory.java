package unnamed;

/**
 * A {@link Converter converter} from {@link Coords2D} to {@link Point3}.
 *
 */
final class Point3FromVec2Factory implements Converter<Point3, Coords2D> {
    /**
     * Null maps to null; the new point gets z of 0.
     */
    @Override
    public Point3 apply(Coords2D base) {
        return base != null
                ? new Point3(base)
                : null;
    }
}
