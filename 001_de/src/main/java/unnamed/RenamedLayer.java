/*
 * Wraps a Flag in a LayerDelegate that reports a given name as its description. It also keeps a
 * reference to the grouping passed in.
 */
package unnamed;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerDelegate;

/**
 * A name overwritten delegate of {@link Flag}.
 */
class RenamedLayer extends LayerDelegate {

    final String newName;
    final LayerGrouping grouping;

    RenamedLayer(LayerGrouping grouping, Flag flag, String newName) {
        super(flag);
        this.grouping = grouping;
        this.newName = newName;
    }

    @Override
    public String getDescription() {
        return newName;
    }
}
