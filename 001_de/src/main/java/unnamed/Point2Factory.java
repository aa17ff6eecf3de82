package unnamed;

/**
 * A {@link Converter converter} from {@link Coords2D} to {@link Point22}.
 */
final class Point2Factory implements Converter<Point22, Coords2D> {
    /**
     * Null maps to null; an existing Point22 is returned as is, without copying.
     */
    @Override
    public Point22 apply(Coords2D base) {
        return base != null
                ? (base instanceof Point22 ? (Point22)base : new Point22(base))
                : null;
    }
}
