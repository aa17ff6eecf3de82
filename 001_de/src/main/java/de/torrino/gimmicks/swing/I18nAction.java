/*
 * A Swing action whose display properties are stored as resource keys under names prefixed with
 * "i18n." and resolved into the real Swing properties for its locale. putValue intercepts each
 * such entry, looks up the text through I18n and writes the derived text, icon, mnemonic or
 * keystroke under the unprefixed Swing key. It also keeps the resource key under the prefixed
 * name. setLocale replays every stored prefixed entry, so a locale change resolves all of them
 * again. The constructor tries six suffixes of the base key and registers a handle to the action
 * with I18n.
 */
package de.torrino.gimmicks.swing;

import de.torrino.i18n.I18n;
import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableHandle;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import unnamed.FontSizer;
import unnamed.Settings;

/**
 * Action whose properties are resolved from i18n resources.
 */
public abstract class I18nAction extends AbstractAction implements Localizable {
    static final boolean debugKeys = Settings.getBoolean("i18n.action.debug", false);
    /**
     * These lengths are cut off to get the Swing key, e.g. "i18n.Name" becomes "Name" and
     * "i18n.icon.SmallIcon" becomes "SmallIcon".
     */
    private static final int prefixLength = "i18n.".length();
    private static final int iconPrefixLength = "i18n.icon.".length();

    private final String baseKey;
    private Locale locale;

    protected I18nAction(String baseKey) {
        this(baseKey, null);
    }

    protected I18nAction(String baseKey, Locale locale) {
        this.baseKey = baseKey;
        // Runs before any putValue, so the lookups below use the chosen locale; no keys are stored
        // yet, so nothing is replayed here.
        this.setLocale(locale);
        // properties without a resource are skipped
        try {
            // Each property is tried separately, so a missing resource for one does not stop the
            // others.
            putValue("i18n.Name", baseKey + "-NAME[ACTION]");
        } catch (MissingResourceException e) {
        }
        try {
            putValue("i18n.ShortDescription", baseKey + "-TTT[ACTION]");
        } catch (MissingResourceException e) {
        }
        try {
            putValue("i18n.LongDescription", baseKey + "-DESCR[ACTION]");
        } catch (MissingResourceException e) {
        }
        try {
            putValue("i18n.AcceleratorKey", baseKey + "-ACCEL[ACTION]");
        } catch (MissingResourceException e) {
        }
        try {
            putValue("i18n.MnemonicKey", baseKey + "-MNEMO[ACTION]");
        } catch (MissingResourceException e) {
        }
        try {
            putValue("i18n.icon.SmallIcon", baseKey + "-ICON[ACTION]");
        } catch (MissingResourceException e) {
        }
        I18n.registerLocalizable(new LocalizableHandle(this));
    }

    public String getBaseKey() {
        return baseKey;
    }

    @Override
    public void setLocale(Locale _locale) {
        // A null locale falls back to the JVM default, and an unchanged locale skips the replay.
        final Locale newLocale = (_locale != null) ? _locale : Locale.getDefault();
        if (!newLocale.equals(this.locale)) {
            this.locale = newLocale;
            Object[] keys = this.getKeys();
            if (keys != null) {
                for (Object key : keys) {
                    String propName = key.toString();
                    if (propName.startsWith("i18n.")) {
                        // Putting the stored resource key back makes putValue resolve it again for
                        // the new locale.
                        putValue(propName, getValue(propName));
                    }
                }
            }
        }
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public void putValue(String key, Object value) {
        if (key.startsWith("i18n.")) {
            // i18n value, find and resolve it and restore the real property
            final String resourceKey = value.toString();
            // If an exception is raised here or in the conversions below, nothing is stored for
            // the key; the constructor's catch blocks rely on this to skip a property.
            String newValue = I18n.getString(resourceKey, locale);
            // With debugging on, tooltips also show their base key, e.g. "Close this tab
            // [btCloseTab]" for "btCloseTab-TTT[ACTION]".
            if (debugKeys && resourceKey.endsWith("-TTT[ACTION]")) {
                newValue = String.format("%s [%s]",
                        newValue,
                        resourceKey.substring(0, resourceKey.length()-"-TTT[ACTION]".length()));
            }

            if (key.startsWith("i18n.icon.")) {
                Icon icon = FontSizer.loadIcon(newValue);
                super.putValue(key.substring(iconPrefixLength), icon);
            } else if ("i18n.MnemonicKey".equals(key)) {
                // The mnemonic is the first character's code, so an empty resource string throws
                // StringIndexOutOfBoundsException.
                super.putValue(MNEMONIC_KEY, (int)newValue.charAt(0));
            } else if ("i18n.AcceleratorKey".equals(key)) {
                // KeyStroke.getKeyStroke parses text such as "control S" and returns null for text
                // it cannot parse.
                super.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(newValue));
            } else {
                super.putValue(key.substring(prefixLength), newValue);
            }
        }
        // Keeps the resource key under the prefixed name so that setLocale can resolve it again
        // later.
        super.putValue(key, value);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns a copy of this action.
     *
     * @return the copy
     * @throws CloneNotSupportedException if the action can't be copied
     */
    public I18nAction cloneAction() throws CloneNotSupportedException {
        return (I18nAction) clone();
    }

    public boolean isLocaleBound() {
        return false;
    }
}
