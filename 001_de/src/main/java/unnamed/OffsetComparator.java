/*
 * Raw comparator that orders schema index entries by ascending local offset. Integer.compare
 * avoids the overflow a subtraction could give. Any other element type fails with
 * ClassCastException.
 */
package unnamed;

import java.util.Comparator;

final class OffsetComparator implements Comparator {

    public int compareOffsets(SchemaIndex.IndexEntry o1, SchemaIndex.IndexEntry o2) {
        return Integer.compare(o1.localOffset, o2.localOffset);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareOffsets((SchemaIndex.IndexEntry)o1, (SchemaIndex.IndexEntry)o2);
    }

}
