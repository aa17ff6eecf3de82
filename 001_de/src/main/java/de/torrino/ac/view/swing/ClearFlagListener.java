/*
 * Per-item step for the clear-flag action: marks one layer item hidden and keeps its frozen state.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import unnamed.ElementConsumer;

class ClearFlagListener implements ElementConsumer<LayerItem> {  final ClearFlagAction owner;

ClearFlagListener(final ClearFlagAction  p) {         owner = p; }
    /**
     * Clear the 'visible' flag
     */
    @Override
    public void accept(LayerItem elm)
{
        Flag f = elm.getFlag();
        // The frozen part is read back first, so only the visibility changes; items with no flag
        // are left alone.
        if (f != null) f.setVisibility(LayerVisibility.fromFlags(false, f.getVisibility().isFrozen()));
    }
}
