/*
 * Sorts colour and point-set pairs by descending point count, so the colour covering the most
 * pixels comes first.
 */
package unnamed;

import java.awt.Point;
import java.util.Collection;
import java.util.Comparator;

final class ByPointCountComparator implements Comparator<SortPair<Integer, Collection<Point>>> {
    @Override
    public int compare(SortPair<Integer, Collection<Point>> o1, SortPair<Integer, Collection<Point>> o2) {
        return o2.second.size() - o1.second.size();
    }
}
