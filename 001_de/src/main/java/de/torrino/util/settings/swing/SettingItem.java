/*
 * Base for setting editors that looks up a name, tooltip and description for a key in localized
 * messages at construction, in the given locale. The static block registers this package's
 * resource bundle with I18n when the class is initialized. getAccessory shows the name as a label
 * formatted by formatValueName.
 */
package de.torrino.util.settings.swing;

import de.torrino.i18n.I18n;

import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;

import unnamed.Messages;

/**
 * Abstrakte Basisklasse für konkrete Einstellungen.
 *
 * <p>Erbende Klassen müssen nur noch getComponent() implementieren.</p>
 */
abstract class SettingItem implements SettingsItem {

    private final String name;
    private final String toolTip;
    private final String description;

    static {
        // Runs once at class initialization, so the I18n lookups in formatValueName can find this
        // bundle's keys.
        I18n.addResourceBundle("de.torrino.util.settings.swing.SettingsResourceBundle");
    }

    protected SettingItem(final String key, Locale aLocale) {
        this.name = Messages.localize(key + "-NAME[ACTION]", aLocale);
        this.toolTip = Messages.localize(key + "-TTT[ACTION]", aLocale);
        this.description = Messages.localize(key + "-DESCR[ACTION]", aLocale);
    }

    protected SettingItem(BaseLocalizedSetting baseLocalizedSetting, Locale locale) {
        this(baseLocalizedSetting.getI18nKey(), locale);
    }

    @Override
    public String getTitle() {
        // Returns no title, so TabbedSettingsPanel gets a null tab title unless a subclass
        // overrides this.
        return null;
    }

    @Override
    public String getToolTip() {
        return toolTip;
    }

    public String getName() {
        return name;
    }

    /**
     * Picks one of two format resources by whether the name's last character appears in the
     * valueNamePunctuation resource. Both formats get the full name and the name without its last
     * character, e.g. "Size:" and "Size". An empty name makes substring throw.
     */
    public static String formatValueName(String valueName) {
        if (valueName == null)
            return null;
        final String endChar = valueName.substring(valueName.length() - 1);
        final boolean endsWithPunctuation = I18n.getString("valueNamePunctuation").indexOf(endChar.charAt(0)) >= 0;
        return endsWithPunctuation ? I18n.format("valueNameFormatPunctuation", valueName, valueName.substring(0, valueName.length() - 1))
                : I18n.format("valueNameFormat", valueName, valueName.substring(0, valueName.length() - 1));
    }

    @Override
    public JComponent getAccessory() {
        // Without a name there is no accessory label.
        return name == null ? null : new JLabel(formatValueName(name));
    }

}
