/*
 * Menu that rebuilds its entries from the new value of each property change it receives, mirroring
 * a RecentListSetting. Choosing an entry goes to the shared ItemSelectionListener.
 */
package de.torrino.util.settings.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import unnamed.Menu;

class RecentItemsMenu extends Menu implements PropertyChangeListener {

    final ItemSelectionListener listener;

    public RecentItemsMenu(ItemSelectionListener aItemSelectionListener, String aTitle) {
        super(aTitle);
        this.listener = aItemSelectionListener;
    }

    @Override
    public void propertyChange(PropertyChangeEvent aEvent) {
        removeAll();
        int idx = 1;
        // The new value must be a non-null collection of strings; RecentListSetting passes either
        // its live list or a read-only view.
        Collection<String> items = (Collection<String>) aEvent.getNewValue();
        for (String str : items) {
            // Mnemonics run 1 to 9 and then 0 for the tenth entry.
            String mnem = Integer.toString(idx % 10);
            add(new RecentItemMenuItem(this, mnem, str));
            ++idx;
        }
        // An empty list disables the menu.
        setEnabled(!items.isEmpty());
    }

}
