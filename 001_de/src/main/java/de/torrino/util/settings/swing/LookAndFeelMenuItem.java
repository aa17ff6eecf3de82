/*
 * Radio menu item for one installed look and feel, kept in step with LookAndFeelSetting both ways.
 * Selecting it switches the look and feel through LookAndFeelItemListener. The setting's property
 * changes in turn select or deselect it. It listens to the setting and to localization changes
 * only between addNotify and removeNotify.
 */
package de.torrino.util.settings.swing;

import de.torrino.i18n.I18n;
import de.torrino.i18n.Localized;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager.LookAndFeelInfo;

class LookAndFeelMenuItem extends JRadioButtonMenuItem implements Localized, PropertyChangeListener {

    final LookAndFeelInfo info;
    final LookAndFeelSetting owner;

    public LookAndFeelMenuItem(LookAndFeelSetting owner, LookAndFeelInfo info, Locale locale) {
        super(info.getName(), info == owner.getSelectedInfo());
        this.owner = owner;
        setToolTipText(info.getClassName());
        this.info = info;
        addItemListener(new LookAndFeelItemListener(this, owner));
    }

    @Override
    public void propertyChange(PropertyChangeEvent aEvent) {
        // The reference comparison works because both this item's info and the fired names come
        // from the setting's installedLookAndFeels entries.
        setSelected(info.getName() == aEvent.getNewValue());
    }

    @Override
    public void addNotify() {
        I18n.addLocalizationChangeListener(this);
        super.addNotify();
        owner.addPropertyChangeListener(this);
        // Catches up on a selection change made while the item was not registered as a listener.
        if (info == owner.getSelectedInfo())
            setSelected(true);
    }

    @Override
    public void removeNotify() {
        I18n.removeLocalizationChangeListener(this);
        super.removeNotify();
        owner.removePropertyChangeListener(this);
    }

    @Override
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        // Look-and-feel names are not translated, so a locale change only resets text and tooltip.
        setText(info.getName());
        setToolTipText(info.getClassName());
    }

}
