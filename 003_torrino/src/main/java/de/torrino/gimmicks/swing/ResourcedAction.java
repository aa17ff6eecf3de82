package de.torrino.gimmicks.swing;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;

import java.awt.image.BufferedImage;
import java.util.MissingResourceException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Action whose name, tooltip, description, mnemonic, accelerator and icon come from the i18n
 * resources {@code <key>-NAME[ACTION]}, {@code <key>-TTT[ACTION]}, {@code <key>-DESCR[ACTION]},
 * {@code <key>-MNEMO[ACTION]}, {@code <key>-ACCEL[ACTION]} and {@code <key>-ICON[ACTION]}.
 * Missing resources leave the property unset.
 */
public abstract class ResourcedAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /** Property holding the popup of this action, if it has one. */
    public static final String POPUP = "de.torrino.gimmicks.swing.ResourcedAction.POPUP";

    /**
     * @param key base key of the resources
     */
    protected ResourcedAction(@NotNull String key) {
        // A missing name, tooltip or description resource stores null for that property.
        putValue(NAME, resource(key + "-NAME[ACTION]"));
        putValue(SHORT_DESCRIPTION, resource(key + "-TTT[ACTION]"));
        putValue(LONG_DESCRIPTION, resource(key + "-DESCR[ACTION]"));
        final String mnemonic = resource(key + "-MNEMO[ACTION]");
        if (mnemonic != null && !mnemonic.isEmpty()) {
            // Only the first character is used, as its char code; an empty resource sets no
            // mnemonic.
            putValue(MNEMONIC_KEY, (int)mnemonic.charAt(0));
        }
        final String accelerator = resource(key + "-ACCEL[ACTION]");
        if (accelerator != null) {
            // KeyStroke.getKeyStroke returns null for a string it cannot parse, which leaves no
            // accelerator.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
        }
        // The .vic images the icon resources name are not in the repository: each named icon is a
        // blank 16x16 placeholder, as in IconConstants.
        if (resource(key + "-ICON[ACTION]") != null) {
            putValue(SMALL_ICON, new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
        }
    }

    /**
     * @return {@code true} if a popup is set in the {@link #POPUP} property
     */
    public boolean hasPopup() {
        return getValue(POPUP) != null;
    }

    @Nullable
    private static String resource(@NotNull String key) {
        try {
            // A missing key gives null instead of failing the constructor.
            return I18n.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
