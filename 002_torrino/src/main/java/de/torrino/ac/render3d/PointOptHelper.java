package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.TrafoUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Helper to encapsulate points for use in a hash map, as well as other helper functionality
 *  to factor out the indices of multiple (or many) render nodes.
 */
public class PointOptHelper {
    @NotNull
    private final IPoint3D point;

    private final int hash;


    /**
     * Creates a new helper from an 3D point.
     *
     * @param point the point
     */
    public PointOptHelper(@NotNull IPoint3D point) {
        this.point = point;
        // Computed once, since the helper is looked up in the map for every point.
        this.hash = Coordinates3D.hash(point);
    }

    /**
     * Optimizes a given list of indexed points by eliminating duplicates.
     * Note that the original parameters will be modified!
     *
     * @param points  the points list, unoptimized, will be modified!
     * @param indices the indices, need to be corrected, this too will be modified!
     * @return the optimized data
     */
    @NotNull
    public static OrderedPair<Indexable<IPoint3D>, int[]> optimize(@NotNull List<? extends IPoint3D> points, @NotNull int[] indices) {
        Map<PointOptHelper, Integer> pointMap = new HashMap<>();

        // p only advances when a point is kept, because a removal moves the next point into
        // position p.
        for (int p = 0; p < points.size(); ) {
            PointOptHelper helpPoint = new PointOptHelper(points.get(p));
            Integer overIndex = pointMap.get(helpPoint);
            if (overIndex != null) {
                // Point is already in list
                // remove point & replace index:
                points.remove(p);
                // Indices of the removed slot go to the earlier equal point and later ones shift
                // down; points A,B,A with indices 0,1,2 become A,B with 0,1,0. Each removal
                // rescans all indices.
                for (int i = 0; i < indices.length; i++) {
                    if (indices[i] == p) {
                        indices[i] = overIndex;
                    } else if (indices[i] > p) {
                        indices[i]--;
                    }
                }
            } else { // Point is not in list - add it:
                pointMap.put(helpPoint, p);
                p++;
            }
        }

        // Find (and remove) orphaned points that do not occur in indices:
        Set<Integer> usedIndices = new HashSet<>();
        for (int i : indices) {
            usedIndices.add(i);
        }

        // Start from the back, easier to remove:
        for (int p = points.size() - 1; p >= 0; p--) {
            if (!usedIndices.contains(p)) {
                points.remove(p);
                // Decrement all indices that point to a position at p or later:
                for (int i = 0; i < indices.length; i++) {
                    // No index equals p since it is unused, so this only shifts the higher ones.
                    if (indices[i] >= p) {
                        indices[i]--;
                    }
                }
            }
        }

        // The view wraps the list that was modified above.
        return OrderedPair.create(Indexable.viewList(points), indices);
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        final PointOptHelper that = (PointOptHelper) o;
        return TrafoUtil.equals(this.point, that.point);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
