/*
 * Action that adjusts the fonts of the menu's window and of the given panel by the negated current
 * size offset.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import unnamed.FontSizer;

class HiDpiResetAction extends ResourcedAction {

    final MainWindow window;
    final Component panel;
    final OptionsMenu menu;

    HiDpiResetAction(OptionsMenu menu, String text, MainWindow window, Component panel) {
        super(text);
        this.menu = menu;
        this.window = window;
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The current offset is negated before it is applied: if getSizeOffset returns 2, the
        // sizes are adjusted by -2.
        FontSizer.adjustFontSizes(-FontSizer.getSizeOffset(), new Component[]{menu.window, panel});
    }
}
