/*
 * Holds the point indices of a polyline; getIndices returns a new array and, when closed, repeats
 * the first index at the end.
 */
package unnamed;

class IndexLoop implements Triangle {
    private final int[] indices;
    private final boolean closed;

    IndexLoop(int[] indices, boolean closed) {
        this.indices = indices;
        this.closed = closed;
    }

    @Override
    public int[] getIndices() {
        // Example: indices {3, 5, 7} with closed true give {3, 5, 7, 3}; with closed false they
        // give {3, 5, 7}.
        final int[] result = new int[closed ? indices.length + 1 : indices.length];
        System.arraycopy(indices, 0, result, 0, indices.length);
        if (closed) {
            result[indices.length] = result[0];
        }
        return result;
    }
}
