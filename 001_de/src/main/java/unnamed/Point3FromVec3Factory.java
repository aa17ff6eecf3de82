package unnamed;

/**
 * A {@link Converter converter} from {@link Coords3D} to {@link Point3}.
 *
 */
final class Point3FromVec3Factory implements Converter<Point3, Coords3D> {
    /**
     * Null maps to null; an existing Point3 is returned itself without copying.
     */
    @Override
    public Point3 apply(Coords3D base) {
        return base != null
                ? (base instanceof Point3 ? (Point3)base : new Point3(base))
                : null;
    }
}
