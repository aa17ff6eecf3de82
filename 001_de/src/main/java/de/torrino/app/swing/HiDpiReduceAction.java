/*
 * Action that makes the fonts of the menu's window and of the given panel one step smaller.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import unnamed.FontSizer;

class HiDpiReduceAction extends ResourcedAction {

    final MainWindow window;
    final Component panel;
    final OptionsMenu menu;

    HiDpiReduceAction(OptionsMenu menu, String text, MainWindow window, Component panel) {
        super(text);
        this.menu = menu;
        this.window = window;
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The step is relative to the current sizes. The reset action undoes it by adjusting by
        // the negated value of FontSizer's current size offset.
        FontSizer.adjustFontSizes(-1, new Component[]{menu.window, panel});
    }
}
