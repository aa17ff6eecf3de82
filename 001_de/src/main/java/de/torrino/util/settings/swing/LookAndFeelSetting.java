/*
 * Singleton that tracks which installed Swing look and feel is active, as an index into a list
 * read once at class initialization. Selecting by name or class name applies the look and feel
 * through UIManager and fires LAF_NAME with the old and new names. LookAndFeelMenuItem instances
 * listen for that event. load and save persist the class name under the preference LookAndFeel.
 */
package de.torrino.util.settings.swing;

import de.torrino.util.debug.Debug;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

import unnamed.LocalizedAction;
import unnamed.Menu;
import unnamed.StoredPreference;

/**
 * The look and feel setting, which can create a menu for switching the look and feel.
 */
public final class LookAndFeelSetting extends LocalizedAction implements StoredPreference {

    /**
     * Created lazily inside getInstance while holding the installedLookAndFeels monitor.
     */
    private static LookAndFeelSetting instance = null;
    /**
     * Read once at class initialization; a look and feel installed later is not offered.
     */
    private final static List<LookAndFeelInfo> installedLookAndFeels = Arrays.asList(UIManager.getInstalledLookAndFeels());

    public static LookAndFeelSetting getInstance() {
        synchronized (installedLookAndFeels) {
            if (instance == null)
                instance = new LookAndFeelSetting();
            return instance;

        }
    }

    /**
     * Starts at 0, before the constructor matches the current look and feel.
     */
    private int selectedIndex;

    private LookAndFeelSetting() {
        super("PLAF", "ppLookAndFeel");
        // If the active look and feel is at index 0, select does nothing; otherwise select applies
        // it again and records its index. A name that matches no entry leaves selectedIndex at 0.
        setLookAndFeelByName(UIManager.getLookAndFeel().getName());
    }

    public LookAndFeelInfo getSelectedInfo() {
        return installedLookAndFeels.get(selectedIndex);
    }

    /**
     * Case-insensitive match on the display name; an unknown name changes nothing.
     */
    public void setLookAndFeelByName(String aName) {
        int i = 0;
        for (LookAndFeelInfo info : installedLookAndFeels) {
            if (aName.equalsIgnoreCase(info.getName())) {
                select(i);
                return;
            }
            ++i;
        }
    }

    /**
     * Class-name counterpart used by the menu items and by load; it also ignores case and ignores
     * unknown names.
     */
    void setLookAndFeelByClassName(String aClassName) {
        int i = 0;
        for (LookAndFeelInfo info : installedLookAndFeels) {
            if (aClassName.equalsIgnoreCase(info.getClassName())) {
                select(i);
                return;
            }
            ++i;
        }
    }

    private void select(int index) {
        // Selecting the current index fires nothing. Index and event change only after UIManager
        // accepts the class; any exception is passed to Debug.d and the old selection stays.
        if (index != this.selectedIndex) {
            try {
                UIManager.setLookAndFeel(installedLookAndFeels.get(index).getClassName());
                int oldIndex = this.selectedIndex;
                this.selectedIndex = index;
                firePropertyChange("LAF_NAME", installedLookAndFeels.get(oldIndex).getName(), installedLookAndFeels.get(this.selectedIndex).getName());
            } catch (Exception e) {
                Debug.d(e);
            }
        }
    }

    @Override
    public void load(Preferences pref) {
        String value = pref.get("LookAndFeel", null);
        // Without a stored entry the current look and feel is kept.
        if (value == null) return;
        setLookAndFeelByClassName(value);
    }

    @Override
    public void save(Preferences pref) {
        pref.put("LookAndFeel", installedLookAndFeels.get(selectedIndex).getClassName());
    }

    /**
     * Each item checks on its own whether it is the selected one, and the button group lets only
     * one stay selected.
     */
    public JMenuItem createMenu(Locale locale) {
        Menu menu = new Menu(getI18nKey());
        final ButtonGroup group = new ButtonGroup();
        for (LookAndFeelInfo info : installedLookAndFeels) {
            final LookAndFeelMenuItem lm = new LookAndFeelMenuItem(this, info, locale);
            menu.add(lm);
            group.add(lm);
        }
        return menu;
    }

}
