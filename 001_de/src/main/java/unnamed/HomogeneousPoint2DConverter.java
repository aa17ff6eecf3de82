/*
 * Copies the x, y and w of any Point2DHomogeneous into a new HomogeneousPoint2D.
 */
package unnamed;

final class HomogeneousPoint2DConverter implements Converter<HomogeneousPoint2D, Point2DHomogeneous> {
    @Override
    public HomogeneousPoint2D apply(Point2DHomogeneous point) {
        return new HomogeneousPoint2D(point);
    }
}
