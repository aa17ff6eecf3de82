package unnamed;

/**
 * Array helpers.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * Copies an array of control points element by element, so that neither the array nor its
     * points are shared with the source.
     *
     * @param points points to copy (elements may be {@code null})
     * @return the copy
     */
    public static HomogeneousPoint3D[] copyControlPoints(final HomogeneousPoint3D... points) {
        // An empty array gives an empty copy, and a null element stays null.
        final HomogeneousPoint3D[] result = new HomogeneousPoint3D[points.length];
        for (int i = 0; i < points.length; i++) {
            // Each point gets its own copy, so later changes to a source point do not reach the
            // result.
            result[i] = points[i] == null ? null : new HomogeneousPoint3D(points[i]);
        }
        return result;
    }
}
