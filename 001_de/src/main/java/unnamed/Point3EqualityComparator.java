/*
 * Adapts Transforms.equals3D to the Equality interface, passing both points through unchanged.
 */
package unnamed;

final class Point3EqualityComparator implements Equality<Coords3D> {
    @Override
    public boolean test(final Coords3D first, final Coords3D second) {
        return Transforms.equals3D(first, second);
    }
}
