/*
 * Adapts Transforms.equals2D to the Equality interface, passing both points through unchanged.
 */
package unnamed;

final class Point2EqualityComparator implements Equality<Coords2D> {
    @Override
    public boolean test(final Coords2D first, final Coords2D second) {
        return Transforms.equals2D(first, second);
    }
}
