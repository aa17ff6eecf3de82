/*
 * Forwards check-box changes to ZeroMarginHelper along with the preview given at construction.
 * SELECTED sets a printable area covering the whole media size, and DESELECTED restores the saved
 * area. Both refresh the preview, and other state changes are ignored.
 */
package de.torrino.ac.view.standard.print;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * enables/disables zero margin printing
 */
class ZeroMarginItemListener implements ItemListener {
    final PrintPreview printPreview;
    final ZeroMarginHelper owner;

    ZeroMarginItemListener(ZeroMarginHelper owner, PrintPreview preview) {
        this.owner = owner;
        printPreview = preview;
    }

    public void itemStateChanged(ItemEvent e) {
        switch (e.getStateChange()) {
            case ItemEvent.SELECTED:
                owner.applyZeroMargin(printPreview);
                break;
            case ItemEvent.DESELECTED:
                owner.removeZeroMargin(printPreview);
                break;
        }
    }
}
