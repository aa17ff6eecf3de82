package unnamed;

/**
 * Null input is not checked; the constructor calls getX on it.
 */
final class HomogeneousPoint3DConverter implements Converter<Face3, Point3DHomogeneous> {
    @Override
    public Face3 apply(Point3DHomogeneous point) {
        return new Face3(point);
    }
}
