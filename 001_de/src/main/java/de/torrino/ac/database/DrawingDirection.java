/*
 * Maps the drawing direction codes 1, 3 and 5 to constants, with localised display names. Code 6
 * also reads as ByStyle, but getCode for ByStyle returns 5.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;

/**
 * Drawing directions.
 *
 * Note that the additional value 6 is also mapped to {@link #ByStyle} by the
 * {@link #fromCode(int) static factory}.
 *
 */
public enum DrawingDirection {
    LeftToRight(1, "valDRAW_DIR_LEFT_TO_RIGHT"),
    TopToBottom(3, "valDRAW_DIR_TOP_TO_BOTTOM"),
    ByStyle(5, "valDRAW_DIR_BY_STYLE")
    ;

    private final short code;
    private final String key;

    DrawingDirection(int code, String key) {
        this.code = (short) code;
        this.key = key;
    }

    public short getCode() {
        return code;
    }

    public String getDisplayName() {
        return I18n.getString(key);
    }

    public static DrawingDirection fromCode(int code) {
        switch (code) {
            case 1: return LeftToRight;
            case 3: return TopToBottom;
            case 5: return ByStyle;
            case 6: return ByStyle;
            // Any other code, including 0, 2 and 4, yields null.
            default: return null;
        }
    }

    /**
     * Uses the same lookup but returns defaultValue instead of null for unknown codes; for
     * example, fromCodeOrDefault(2, LeftToRight) gives LeftToRight.
     */
    public static DrawingDirection fromCodeOrDefault(int code, DrawingDirection defaultValue) {
        DrawingDirection dd = fromCode(code);
        return dd != null ? dd : defaultValue;
    }
}
