/*
 * Menu entry for one recent path, labelled with a one-digit mnemonic and the path, that passes the
 * path to its menu's ItemSelectionListener when chosen.
 */
package de.torrino.util.settings.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class RecentItemMenuItem extends JMenuItem implements ActionListener {

    private final String path;
    final RecentItemsMenu parentMenu;

    public RecentItemMenuItem(RecentItemsMenu aParentMenu, String aMnem, String aPath) {
        super(aMnem + " " + aPath);
        this.parentMenu = aParentMenu;
        this.path = aPath;
        addActionListener(this);
        // The mnemonic is the first character of aMnem, for example '3' for the label "3
        // notes.txt".
        setMnemonic(aMnem.charAt(0));
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        parentMenu.listener.onItemSelected(path);
    }

}
