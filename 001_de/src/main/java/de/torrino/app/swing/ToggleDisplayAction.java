package de.torrino.app.swing;

import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.event.ActionEvent;

/**
 * Action that toggles the window's display.
 */
class ToggleDisplayAction extends ResourcedAction {

    final MainWindow window;

    ToggleDisplayAction(MainWindow window, String text) {
        super(text);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        window.toggleDisplay();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
