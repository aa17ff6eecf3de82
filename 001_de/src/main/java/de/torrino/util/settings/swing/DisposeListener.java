/*
 * Action listener that disposes the given UrlEditDialog when fired, for example from one of its
 * buttons.
 */
package de.torrino.util.settings.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisposeListener implements ActionListener {
    final UrlEditDialog window;

    DisposeListener(UrlEditDialog window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        window.dispose();
    }
}
