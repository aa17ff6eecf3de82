package de.torrino.app.swing;

import de.torrino.gimmicks.swing.ResourcedAction;
import de.torrino.util.debug.Debug;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

/**
 * Action that copies the file name of the current view to the clipboard and beeps when that fails.
 */
class CopyFilenameAction extends ResourcedAction {

    final MainWindow window;

    CopyFilenameAction(MainWindow window, String text) {
        super(text);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!window.copyText()) {
            try {
                // copyText signals failure by returning false. The beep is then the only feedback
                // the user gets.
                Toolkit.getDefaultToolkit().beep();
            } catch (Throwable t) {
                // A failure to beep is only logged, so the action never throws from this path.
                Debug.warn("No beep: %0", t);
            }
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
