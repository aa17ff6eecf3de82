/*
 * Passes each change in the clipboard's available data flavors to the owning paste action, which
 * re-checks whether it is enabled.
 */
package de.torrino.app.swing;

import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;

class ClipboardListener implements FlavorListener {

    final PasteAction owner;

    ClipboardListener(PasteAction owner) {
        this.owner = owner;
    }

    @Override
    public void flavorsChanged(FlavorEvent flavorEvent) {
        owner.updateEnabled();
    }
}
