/*
 * Callback for layer items that rebuilds each item's flag visibility from its current visible
 * value, with the second flag of LayerVisibility.fromFlags forced to true. Items whose flag is
 * null are skipped.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import unnamed.ElementConsumer;

class FreezeHandler implements ElementConsumer<LayerItem> {
    FreezeHandler(AllFrozenAction action) {
        this.owner = action;
    }

    @Override
    public void accept(LayerItem entry) {
        Flag flag = entry.getFlag();
        if (flag != null)
            flag.setVisibility(LayerVisibility.fromFlags(flag.getVisibility().isVisible(), true));
    }

    final AllFrozenAction owner;
}
