/*
 * On every resize, stores the resized component's size in the file chooser's shared size
 * preference.
 */
package de.torrino.gimmicks.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class DialogSizeListener extends ComponentAdapter {
    @Override
    public void componentResized(ComponentEvent e) {
        PersistentFileChooser.sizeKey.saveSize(e.getComponent());
    }
}
