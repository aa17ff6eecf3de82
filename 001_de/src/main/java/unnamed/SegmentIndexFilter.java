package unnamed;

/**
 * Keeps only entries whose segment index equals the given one.
 */
final class SegmentIndexFilter implements Predicate<IndexEntry> {

    final int segmentIndex;

    SegmentIndexFilter(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    @Override
    public boolean test(IndexEntry input) {
        return input.segmentIndex == this.segmentIndex;
    }
}
