/*
 * Per-item step for the toggle-flag action: inverts one layer item's visibility and leaves its
 * frozen state as it was.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import unnamed.ElementConsumer;

class ToggleFlagListener implements ElementConsumer<LayerItem> {  final ToggleFlagAction owner;
    ToggleFlagListener(final ToggleFlagAction  p) {         owner = p; }

        /**
     * Toggle the 'visible' flags
     */
    @Override
    public void accept(LayerItem elm)
{
        Flag f = elm.getFlag();
        if (f != null)
        {
            LayerVisibility v = f.getVisibility();
            // For example, visible and frozen becomes hidden and frozen; items without a flag are
            // skipped above.
            f.setVisibility(LayerVisibility.fromFlags(!v.isVisible(), v.isFrozen()));
        }
    }
}
