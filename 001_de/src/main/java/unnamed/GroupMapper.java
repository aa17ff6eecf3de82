/*
 * Turns each map entry of a key and its flags into a LayerGroup named by that key, so a grouped
 * flag map can be transformed into groups.
 */
package unnamed;

import de.torrino.ac.database.Flag;

import java.util.Collection;
import java.util.Map;

class GroupMapper implements Converter<LayerGroup, Map.Entry<String, Collection<Flag>>> {

    final LayerGrouping grouping;

    GroupMapper(LayerGrouping grouping) {
        this.grouping = grouping;
    }

    @Override
    public LayerGroup apply(Map.Entry<String, Collection<Flag>> e) {
        return new LayerGroup(e.getKey(), e.getValue());
    }
}
