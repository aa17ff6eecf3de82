/*
 * Action that opens a URL taken from the resources. It stores a resource key and looks the URL up
 * through I18n each time it runs.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.ResourcedAction;
import de.torrino.i18n.I18n;

import java.awt.event.ActionEvent;

// Action with URL
class UrlAction extends ResourcedAction {

    /**
     * Resource key for the URL, not the URL itself.
     */
    private final String url;
    final MainWindow window;

    public UrlAction(MainWindow window, String buttonName, String urlKey) {
        super(buttonName);
        this.window = window;
        this.url = urlKey;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        window.openUrl(I18n.getString(url));
    }

    public UrlAction copy() throws CloneNotSupportedException {
        return (UrlAction) super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // clone calls copy, which calls the superclass clone, so clone and copy give the same kind
        // of copy.
        return copy();
    }
}
