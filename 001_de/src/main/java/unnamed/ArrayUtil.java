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
    public static Face3[] copyControlPoints(final Face3... points) {
        final Face3[] result = new Face3[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = points[i] == null ? null : new Face3(points[i]);
        }
        return result;
    }
}
