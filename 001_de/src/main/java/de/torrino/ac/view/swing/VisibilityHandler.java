/*
 * Component listener of a SelectionPanel that refreshes the source view whenever the panel is
 * shown or hidden. Nothing happens while the panel has no source.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class VisibilityHandler extends ComponentAdapter {
    VisibilityHandler(SelectionPanel selectionPanel) {
        this.panel = selectionPanel;
    }

    @Override
    public void componentShown(ComponentEvent event) {
        updateSource();
    }

    @Override
    public void componentHidden(ComponentEvent event) {
        updateSource();
    }

    private void updateSource() {
        if (this.panel.source != null) {
            this.panel.source.getView().refresh(true);
        }
    }

    final SelectionPanel panel;
}
