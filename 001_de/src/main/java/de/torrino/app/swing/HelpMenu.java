/*
 * Builds the Help menu: two items that open URLs looked up by resource key, a separator, then the
 * window's about action.
 */
package de.torrino.app.swing;

import unnamed.Menu;

// Help menu
class HelpMenu extends Menu {

    final MainWindow window;

    public HelpMenu(MainWindow window) {
        super("mbHelp");
        this.window = window;
        add(new UrlAction(window, "miWeb", "websiteUrl"));
        add(new UrlAction(window, "miMemory", "helpMemUrl"));

        addSeparator();
        add(window.aboutAction);
    }
}
