/*
 * Per-item step for the apply-flag action: marks one layer item visible and keeps its current
 * frozen state.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import unnamed.ElementConsumer;

class ApplyFlagListener implements ElementConsumer<LayerItem>
{  final ApplyFlagAction owner;
ApplyFlagListener(final ApplyFlagAction  p) {
         owner = p; }
     /**
     * Set the 'visible' flag
     */
    @Override
    public void accept(LayerItem elm)
{
        Flag f = elm.getFlag();
        // Items without a flag are skipped.
        if (f != null)
f.setVisibility(LayerVisibility.fromFlags(true, f.getVisibility().isFrozen()));
    }

}
