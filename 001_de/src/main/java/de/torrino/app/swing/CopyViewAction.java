/*
 * Asks the owner to copy the current view. If copyView returns false, it sounds a beep as
 * feedback.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.util.debug.Debug;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

class CopyViewAction extends I18nAction {
    final MainWindow owner;

    CopyViewAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent l) {
        if (!owner.copyView()) {
            // beep:
            try {
                // A failing beep is logged as a warning and never reaches the caller.
                Toolkit.getDefaultToolkit().beep();
            } catch (Throwable x) {
                Debug.warn("No beep: %0", x);
            }
        }
    }

    /**
     * Plain superclass clone; the owner reference is carried into the copy.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
