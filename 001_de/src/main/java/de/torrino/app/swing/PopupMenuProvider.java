/*
 * MouseTool that ignores the mouse event and returns the same popup menu instance for every
 * request.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.MouseTool;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupMenuProvider implements MouseTool {
    final JPopupMenu menu;
    final MainWindow owner;

    PopupMenuProvider(final MainWindow owner, final JPopupMenu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public JPopupMenu createPopupMenu(final MouseEvent event) {
        return menu;
    }
}
