/*
 * Pairs a DistanceItem with a distance so that a collection of them can be sorted ascending by
 * that distance.
 */
package unnamed;

/**
 * Simple token for sorting {@link DistanceItem}s by distance.
 *
 * @see DistanceItem
 */
class SortedDistance implements Comparable {
    final DistanceItem source;
    final double distance;

    SortedDistance(final DistanceItem source, final double distance) {
        this.source = source;
        this.distance = distance;
    }

    public int compareByDistance(final SortedDistance other) {
        return Double.compare(distance, other.distance);
    }

    @Override
    public int compareTo(final Object o) {
        // Any other type of argument fails the cast with a ClassCastException. Double.compare
        // places NaN after all numbers and -0.0 before 0.0.
        return compareByDistance((SortedDistance) o);
    }
}
