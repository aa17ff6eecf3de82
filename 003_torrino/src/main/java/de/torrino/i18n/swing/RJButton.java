package de.torrino.i18n.swing;

import de.torrino.i18n.I18n;
import de.torrino.i18n.Localizable;

import java.util.Locale;

import javax.swing.JButton;

/**
 * Button showing the text of the resource {@code <key>-NAME[ACTION]}, relabeled when the current locale changes.
 */
public class RJButton extends JButton implements Localizable {

    private static final long serialVersionUID = -1587216207553316345L;

    private final String key;

    /**
     * @param key resource key of the text
     */
    public RJButton(String key) {
        // Throws MissingResourceException if no bundle holds the key plus suffix, e.g.
        // "open-NAME[ACTION]" for key "open".
        super(I18n.getString(key + "-NAME[ACTION]"));
        this.key = key;
        // super.setLocale avoids a second text lookup.
        super.setLocale(I18n.getDefaultLocale());
    }

    @Override
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        setText(I18n.getString(key + "-NAME[ACTION]", locale));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Held strongly while displayable; removeNotify must unregister it, or the static list
        // keeps the button alive.
        I18n.addLocalizable(this);
    }

    @Override
    public void removeNotify() {
        I18n.removeLocalizable(this);
        super.removeNotify();
    }
}
