/*
 * Most-recently-used list of strings, newest first, capped at maxSize. It is persisted with a
 * count under key+"NR" and one entry per index. addRecent and load fire property changes carrying
 * read-only old and new views. createMenu seeds a RecentItemsMenu with the current items and then
 * registers it as a listener.
 */
package de.torrino.util.settings.swing;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;

import unnamed.LocalizedAction;
import unnamed.StoredPreference;

public class RecentListSetting extends LocalizedAction implements StoredPreference {

    /**
     * Starts as a LinkedList; load replaces it with an ArrayList.
     */
    private List<String> items = new LinkedList<String>();
    private final int maxSize;

    public RecentListSetting(String aPrefix, String aKey) { this(aPrefix, aKey, 10); }

    public RecentListSetting(String aPrefix, String aKey, int aMaxSize) {
        super(aPrefix, aKey);
        // With more than ten entries, the idx % 10 mnemonics in RecentItemsMenu would repeat.
        if (aMaxSize > 10) throw new IllegalArgumentException("maxSize parameter is too large");
        maxSize = aMaxSize;
    }

    public void addRecent(String aPath) {
        List<String> oldList = new ArrayList<String>(items);
        // An equal entry is removed first, so the path moves to the front instead of appearing
        // twice.
        for (ListIterator<?> iter = items.listIterator(); iter.hasNext(); ) {
            if (aPath.equals(iter.next())) {
                iter.remove();
                break;
            }
        }
        // When full, the oldest (last) entry is dropped. With maxSize 3 and [c, b, a], adding d
        // gives [d, c, b], while adding b gives [b, c, a].
        if (items.size() == maxSize) items.remove(maxSize - 1);
        items.add(0, aPath);
        // Called even when the path was already first and the order is unchanged.
        firePropertyChange(getKey(), Collections.unmodifiableCollection(oldList),
                Collections.unmodifiableCollection(items));
    }

    @Override
    public void load(Preferences aPreferences) {
        String key = getKey();
        int actualSize = aPreferences.getInt(key + "NR", -1);
        // -1 means nothing was saved. A stored count above maxSize is cut down, so only the first
        // maxSize entries are read.
        if (actualSize == -1) return;
        if (actualSize > maxSize) actualSize = maxSize;
        List<String> oldList = new ArrayList<String>(items);
        items = new ArrayList<String>(actualSize);
        for (int idx = 0; idx < actualSize; ++idx) {
            String str = aPreferences.get(key + idx, null);
            if (str != null) items.add(str);
        }
        boolean hasChanged;
        // Same change test as ListSetting.load: equal sizes are compared with equals, and any size
        // difference counts as a change.
        if (oldList.size() == items.size()) {
            Iterator<String> iter1 = oldList.iterator();
            Iterator<String> iter2 = items.iterator();
            hasChanged = false;
            for (; iter1.hasNext() && iter2.hasNext();) {
                if (!iter1.next().equals(iter2.next())) {
                    hasChanged = true;
                    break;
                }
            }
            hasChanged = hasChanged || (iter1.hasNext() ^ iter2.hasNext());
        } else {
            hasChanged = true;
        }
        if (hasChanged) firePropertyChange(getKey(), Collections.unmodifiableCollection(oldList), 
                Collections.unmodifiableCollection(items));
    }

    @Override
    public void save(Preferences aPreferences) {
        String key = getKey();
        // Entries past the new count from an earlier, longer save stay in the preferences; load
        // reads only up to NR.
        aPreferences.putInt(key + "NR", items.size());
        int idx = 0;
        for (String str : items) {
            aPreferences.put(key + idx, str);
            ++idx;
        }
    }

    /**
     * Read-only view of the current list object; addRecent shows through it, but after load it
     * still shows the replaced list.
     */
    public List<String> getItems() { return Collections.unmodifiableList(items); }

    public JMenuItem createMenu(ItemSelectionListener aItemSelectionListener, Locale aLocale) {
        final RecentItemsMenu menu = new RecentItemsMenu(aItemSelectionListener, getI18nKey());
        menu.setLocale(aLocale);

        // Fills the menu before it starts listening, so it shows the current entries at once; this
        // event carries the live list, not a copy.
        menu.propertyChange(new PropertyChangeEvent(this, getKey(), null, items));
        addPropertyChangeListener(menu);
        return menu;
    }

}
