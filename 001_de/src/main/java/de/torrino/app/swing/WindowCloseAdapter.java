/*
 * Handles the window close button by calling owner.exitWithCode(0), the same exit path that
 * ExitAction uses.
 */
package de.torrino.app.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
    final MainWindow owner;

    WindowCloseAdapter(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(final WindowEvent aEvent) {
        owner.exitWithCode(0);
    }
}
