/*
 * Ordered list of strings stored in preferences as a count under key+"NR" and one entry per index
 * under key+0, key+1 and so on. Each insert, remove, load and setItems fires a property change
 * under the key with the old and new lists. createItem builds a ListEditorPanel editor. The dialog
 * title, button, label and file filter come from resources keyed by the setting's i18n key, with
 * fixed fallback keys where that lookup fails.
 */
package de.torrino.util.settings.swing;

import de.torrino.i18n.I18n;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

import unnamed.ListHolder;
import unnamed.LocalizedButton;
import unnamed.LocalizedLabel;

public class ListSetting extends BaseLocalizedSetting implements ListHolder, PersistentSettings {

    /**
     * Assigned a fresh non-null ArrayList by the constructor, load and setItems; getItems exposes
     * it read-only.
     */
    private List<String> items;

    final FileSelectionMode fileMode;

    public ListSetting(String aKey, String aPrefix, Collection<String> aStringCollection, FileSelectionMode aFileSelectionMode) {
        super(aKey, aPrefix);
        fileMode = aFileSelectionMode;
        if (aStringCollection != null)
            items = new ArrayList<String>(aStringCollection);
        else
            items = new ArrayList<String>();
    }



    @Override
    public SettingsItem createItem(Locale aSettingsLocale) {
        return new ListEditorPanel(this, aSettingsLocale, fileMode);
    }


    @Override
    public void save(Preferences aPreferences) {
        String key = getKey();
        if (items == null) {
            aPreferences.putInt(key + "NR", 0);
        } else {
            aPreferences.putInt(key + "NR", items.size());
            int idx = 0;
            for (String s : items) {
                // Null entries are counted but get no key, so load skips that index. For example,
                // [a, null, b] saves NR=3, key0=a and key2=b, and loads back as [a, b].
                if (s != null)
                    aPreferences.put(key + idx, s);
                ++idx;
            }
        }
    }


    @Override
    public void load(Preferences aPreferences) {
        String key = getKey();
        // -1 means the list was never saved and keeps the current items, while a saved empty list
        // (NR=0) clears them.
        int actualSize = aPreferences.getInt(key + "NR", -1);
        if (actualSize == -1) return;
        List<String> oldList = new ArrayList<String>(items);
        items = new ArrayList<String>(actualSize);
        for (int idx = 0; idx < actualSize; ++idx) {
            String str = aPreferences.get(key + idx, null);
            // Missing indices are skipped, so the loaded list can be shorter than the stored
            // count.
            if (str != null) items.add(str);
        }
        boolean hasChanged;
        // Equal sizes are compared element by element with equals; a size difference alone counts
        // as a change.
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
        // oldList is a copy taken before the field was replaced, so listeners get the true
        // previous contents.
        if (hasChanged) firePropertyChange(getKey(), oldList, items);
    }


    /**
     * Out-of-range indices append: with 3 items, index 3 or -1 appends, while index 1 inserts
     * before the second item.
     */
    public void insertItem(String aItem, int aIdx) {
        final List<String> oldList = new ArrayList<String>(items);
        if (aIdx < 0 || aIdx >= items.size())
            items.add(aItem);
        else
            items.add(aIdx, aItem);
        firePropertyChange(getKey(), oldList, items);
    }

    /**
     * An out-of-range index changes nothing and fires no event.
     */
    public void removeItem(int aIdx) {
        if (aIdx >= 0 && aIdx < items.size()) {
            final List<String> oldList = new ArrayList<String>(items);
            items.remove(aIdx);
            firePropertyChange(getKey(), oldList, items);
        }
    }

    /**
     * A view obtained earlier keeps showing the old list once load or setItems replace the field,
     * though insertItem and removeItem show through it.
     */
    public Collection<String> getItems() { return Collections.unmodifiableCollection(items); }

    // package private
    void setItems(Collection<String> aItems) {
        // Same change test as load, comparing the stored items with the incoming ones before the
        // field is replaced. The old list object itself serves as the event's old value, because
        // it is replaced rather than mutated.
        boolean hasChanged;
        if (aItems.size() == this.items.size()) {
            Iterator<String> iter1 = items.iterator();
            Iterator<String> iter2 = aItems.iterator();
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
        List<String> oldList = this.items;
        this.items = new ArrayList<String>(aItems);
        if (hasChanged) firePropertyChange(getKey(), oldList, items);
    }

    /**
     * Tries the setting's own #diTitle resource first and uses tiFontUrl when that lookup throws
     * MissingResourceException.
     */
    String getDialogTitle() {
        try {
            return I18n.getString(getI18nKey() + "#diTitle");
        } catch (MissingResourceException ex) {
            return I18n.getString("tiFontUrl");
        }
    }

    /**
     * Same fallback scheme as getDialogTitle, with #diButton and btFontUrl here and #diLabel and
     * lbFontUrl in createLabel.
     */
    JButton createButton() {
        try {
            return new LocalizedButton(getI18nKey() + "#diButton");
        } catch (MissingResourceException ex) {
            return new LocalizedButton("btFontUrl");
        }
    }

    JLabel createLabel() {
        try {
            return new LocalizedLabel(getI18nKey() + "#diLabel");
        } catch (MissingResourceException ex) {
            return new LocalizedLabel("lbFontUrl");
        }
    }

    /**
     * One resource serves as both the '|'-separated pattern list and the displayed description.
     * For example, "*.ttf|*.otf" yields patterns *.ttf and *.otf. An empty or missing resource
     * yields no filter (null).
     */
    FileFilter createFileFilter() {
        try {
            final String descr = I18n.getString(getI18nKey() + "#diFilter");
            if (descr.isEmpty()) return null;
            final String[] exts = descr.split("\\|");
            return new ExtensionFileFilter(this, exts, descr);
        } catch (MissingResourceException ex) {
        }
        return null;
    }

}
