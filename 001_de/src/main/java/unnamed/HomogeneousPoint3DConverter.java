/*
 * Copies the x, y, z and w of any Point3DHomogeneous into a new HomogeneousPoint3D.
 */
package unnamed;

final class HomogeneousPoint3DConverter implements Converter<HomogeneousPoint3D, Point3DHomogeneous> {
    @Override
    public HomogeneousPoint3D apply(Point3DHomogeneous point) {
        return new HomogeneousPoint3D(point);
    }
}
