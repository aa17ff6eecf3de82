package unnamed;

/**
 * An edge between two vertices, given by their indices; the direction does not count, so (1, 2)
 * equals (2, 1).
 */
final class IndexPair implements Triangle {
    private final int first;
    private final int second;

    IndexPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int[] getIndices() {
        return new int[]{first, second};
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IndexPair)) {
            return false;
        }
        final IndexPair other = (IndexPair) o;
        return (first == other.first && second == other.second)
                || (first == other.second && second == other.first);
    }

    @Override
    public int hashCode() {
        // Sorting the two indices first gives both orders one hash, as equals requires: (1, 2) and
        // (2, 1) both give 1 * 31 + 2 = 33.
        return Math.min(first, second) * 31 + Math.max(first, second);
    }
}
