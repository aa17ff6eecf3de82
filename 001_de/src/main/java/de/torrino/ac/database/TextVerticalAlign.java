package de.torrino.ac.database;

import de.torrino.i18n.I18n;
import unnamed.EnumUtils;

/**
 * Vertical alignment modes for text entities
 */
public enum TextVerticalAlign {
    /**
     * Declaration order gives the indices accepted by fromIndex; do not reorder.
     */
    Baseline("valTEXT_V_BASE"),
    Bottom("valTEXT_V_BOTTOM"),
    Center("valTEXT_V_CENTER"),
    Top("valTEXT_V_TOP");

    private final String text;

    TextVerticalAlign(String n) {
        text = n;
    }

    /**
     * Returns the localized name of this alignment.
     */
    public String getText() {
        // The stored string is an I18n key, resolved on each call.
        return I18n.getString(text);
    }

    private static final TextVerticalAlign[] VALUES = values();

    /**
     * Indices outside the range map to Baseline.
     */
    public static TextVerticalAlign fromIndex(int i) {
        return EnumUtils.getByOrdinalOr(VALUES, i, Baseline);
    }
}
