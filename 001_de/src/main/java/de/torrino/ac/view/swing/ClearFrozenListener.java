package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import unnamed.ElementConsumer;

/**
 * Clears the second state of an item's flag, keeping its visibility.
 */
class ClearFrozenListener implements ElementConsumer<LayerItem> {
    /**
     * Creates a new instance of ClearFrozenListener
     *
     * @param ro the parent action.
     */
    ClearFrozenListener(final ClearFrozenAction ro) {
        owner = ro;
    }

    final ClearFrozenAction owner;

    @Override
    public void accept(final LayerItem item) {
        Flag flag = item.getFlag();
        if (flag != null) {
            // The old visibility is read before setVisibility replaces it, and only its visible
            // part carries over.
            LayerVisibility vis = flag.getVisibility();
            // Group nodes return a null flag and are skipped. Item nodes keep their visibility,
            // and their second state is always written as false.
            flag.setVisibility(LayerVisibility.fromFlags(vis.isVisible(), false));
        }
    }
}
