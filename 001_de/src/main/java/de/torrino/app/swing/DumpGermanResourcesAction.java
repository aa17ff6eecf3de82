/*
 * Action that prints the German resource texts through I18n when performed.
 */
package de.torrino.app.swing;

import de.torrino.i18n.I18n;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;

class DumpGermanResourcesAction extends AbstractAction {

    final MainWindow window;

    DumpGermanResourcesAction(MainWindow window, String text) {
        super(text);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The output goes to standard output, not to a window, so it can only be seen where the
        // process console is visible.
        I18n.printResources(System.out, Locale.GERMAN);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
