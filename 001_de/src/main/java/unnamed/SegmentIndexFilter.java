/*
 * Predicate that keeps only the index entries whose segment index equals the one given at
 * construction. SchemaIndex uses it to select one segment's entries.
 */
package unnamed;

final class SegmentIndexFilter implements Predicate<SchemaIndex.IndexEntry> {

    final int segmentIndex;

    SegmentIndexFilter(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    @Override
    public boolean test(SchemaIndex.IndexEntry input) {
        return input.segmentIndex == this.segmentIndex;
    }
}
