/*
 * Orders Point3 values by x, then y, then z, using Double.compare. Triangulation's TreeMap uses
 * it, so two points share an index only when all three coordinates compare exactly equal, with no
 * tolerance.
 */
package unnamed;

import java.util.Comparator;

class PointComparator implements Comparator {
    final Triangulation owner;

    PointComparator(Triangulation owner) {
        this.owner = owner;
    }

    public int comparePoints(Point3 p1, Point3 p2) {
        // Double.compare ranks -0.0 below 0.0 and treats NaN as equal to itself, so these points
        // get distinct or shared keys accordingly.
        int result = Double.compare(p1.getX(), p2.getX());
        if (result == 0) {
            result = Double.compare(p1.getY(), p2.getY());
            if (result == 0) {
                result = Double.compare(p1.getZ(), p2.getZ());
            }
        }
        return result;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts blindly; any argument that is not a Point3 raises
        // ClassCastException.
        return comparePoints((Point3) o1, (Point3) o2);
    }
}
