package de.torrino.util.settings.swing;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import unnamed.Collections2;

/**
 * Ein Container (Gruppe) für {@link SettingsProvider}s.
 */
public class SettingsGroup<T extends SettingsProvider> implements SettingsProvider {
    /**
     * Kept in insertion order. The order of children is the order of load, save and listener
     * registration.
     */
    protected final Collection<T> children = Collections2.synchronizedCollection(new LinkedList<T>());

    /**
     * Bezeichnung für die gesammte Gruppe.
     */
    protected final String prefix;
    /**
     * {@code true}: einzelne Bereiche sollen als Tabs angezeigt werden.
     */
    protected final boolean tabbed;

    /**
     * Only TabbedSettings persists this index, and only when tabbed is true.
     */
    private int tabIndex = 0;

    /**
     * Konstruktor der {@code SettingsGroup}-Klasse ohne Untereinstellungen.
     *
     * @param prefix der Gruppen-Prefix
     * @param tabbed Anzeige in Tabs?
     */
    public SettingsGroup(String prefix, boolean tabbed) {
        this.prefix = prefix;
        this.tabbed = tabbed;
    }

    /**
     * Konstruktor der {@code SettingsGroup}-Klasse.
     *
     * @param prefix   der Gruppen-Prefix
     * @param tabbed   Anzeige in Tabs?
     * @param children Untereinstellungen
     */
    @SafeVarargs
    public SettingsGroup(String prefix, boolean tabbed, T... children) {
        this(prefix, tabbed);
        // A null varargs array leaves the group empty.
        if (children != null) {
            this.children.addAll(Collections2.asList(children));
        }
    }

    /**
     * Erzeugt eine Settings-Item Instanz.
     *
     * @param locale das locale für die Oberfläche
     * @return ein neues Settings-Item
     */
    public SettingsItem createItem(Locale locale) {
        // tabbed selects the panel type that shows the children.
        return tabbed ? new TabbedSettingsPanel(this, locale) : new SettingsGroupPanel(this, locale);
    }

    /**
     * Liefert den Gruppen-Prefix.
     *
     * @return der Gruppen-Prefix als String
     */
    String getPrefix() {
        return prefix;
    }

    /**
     * Liefert den Iterator der untergeordneten Einträge.
     *
     * @return der Iterator der untergeordneten Einträge
     */
    Iterator<T> childIterator() {
        // This is the live collection's iterator, not a snapshot.
        return children.iterator();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Only children present now receive the listener. Children added later through addChild()
        // do not.
        for (SettingsProvider child : children) {
            child.addPropertyChangeListener(listener);
        }
    }

    protected void addChild(T child) {
        children.add(child);
    }

    int getTabIndex() {
        return tabIndex;
    }

    void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
