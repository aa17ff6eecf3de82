/*
 * Item listener for a look-and-feel menu item that switches the look and feel to that item's class
 * name through its LookAndFeelSetting once the item becomes selected.
 */
package de.torrino.util.settings.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LookAndFeelItemListener implements ItemListener {

    final LookAndFeelSetting owner;
    final LookAndFeelMenuItem menuItem;

    LookAndFeelItemListener(LookAndFeelMenuItem menuItem, LookAndFeelSetting owner) {
        this.menuItem = menuItem;
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent aE) {
        // Events where the item is not selected, such as the deselection of the previous group
        // member, are ignored.
        if (menuItem.isSelected())
            menuItem.owner.setLookAndFeelByClassName(menuItem.info.getClassName());
    }
}
