/*
 * Orders layer groups by name using Flag's natural order; the raw Object overload casts, so any
 * other type throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

import de.torrino.ac.database.Flag;

final class GroupNameComparator implements Comparator {
    public int compare(LayerGroup o1, LayerGroup o2) {
        return Flag.NATURAL_ORDER.compare(o1.getGroupName(), o2.getGroupName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compare((LayerGroup) o1, (LayerGroup) o2);
    }
}
