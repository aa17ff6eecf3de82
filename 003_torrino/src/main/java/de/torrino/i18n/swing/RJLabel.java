package de.torrino.i18n.swing;

import de.torrino.i18n.I18n;
import de.torrino.i18n.Localizable;

import java.util.Locale;

import javax.swing.JLabel;

/**
 * Label showing the text of the resource {@code <key>-NAME[ACTION]}, relabeled when the current locale changes.
 */
public class RJLabel extends JLabel implements Localizable {

    private static final long serialVersionUID = 5386160574423419520L;

    private final String key;

    /**
     * @param key resource key of the text
     */
    public RJLabel(String key) {
        // Same default alignment as a plain JLabel.
        this(key, LEADING);
    }

    /**
     * @param key                 resource key of the text
     * @param horizontalAlignment horizontal alignment, see {@link JLabel#JLabel(String, int)}
     */
    public RJLabel(String key, int horizontalAlignment) {
        // Throws MissingResourceException if no bundle holds key + "-NAME[ACTION]".
        super(I18n.getString(key + "-NAME[ACTION]"), horizontalAlignment);
        this.key = key;
        // super.setLocale sets the locale without a second text lookup.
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
        // keeps the label alive.
        I18n.addLocalizable(this);
    }

    @Override
    public void removeNotify() {
        I18n.removeLocalizable(this);
        super.removeNotify();
    }
}
