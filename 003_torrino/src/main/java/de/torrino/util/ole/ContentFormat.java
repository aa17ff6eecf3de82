package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Pre-Drawn Object Data format. One of RichText, Text, MetaFile, Bitmap, DeviceIndependentBitmap, HTML, Unicode.
 */
public enum ContentFormat {
    Undefined        (0x0000),
    RichText         (0x0001),
    Text             (0x0002),
    MetaFile         (0x0003),
    Bitmap           (0x0004),
    DeviceIndependentBitmap (0x0005),
    /**
     * Values are not consecutive, e.g. HTML is 10 and Unicode 20, so ordinals cannot be used for
     * decoding.
     */
    HTML             (0x000a),
    Unicode          (0x0014),
    ;

    /** The internal representation. */
    private final short value;

    ContentFormat(final int internal) {
        // All values fit in 16 bits, so the narrowing loses nothing.
        value = (short) internal;
    }

    /**
     * Returns the internal value of this enum constant.
     * @return the internal value.
     */
    public short getValue() {
        return value;
    }

    /**
     * Maps an internal / external value to an Enum.
     * @param value the encoded value.
     * @return the resulting enum.
     */
    @Nullable
    public static ContentFormat fromInternal(final int value) {
        // Any value not listed, including one that differs only above the low 16 bits, gives null.
        switch (value) {
            case 0x0000: return Undefined;
            case 0x0001: return RichText;
            case 0x0002: return Text;
            case 0x0003: return MetaFile;
            case 0x0004: return Bitmap;
            case 0x0005: return DeviceIndependentBitmap;
            case 0x000a: return HTML;
            case 0x0014: return Unicode;
            default:
                return null;
        }
    }

    /**
     * Maps an internal / external value to an Enum.
     * @param value the encoded value.
     * @param defaultReturn the result for illegal values.
     * @return the resulting enum.
     */
    @NotNull
    public static ContentFormat fromInternal(final int value, @NotNull final ContentFormat defaultReturn) {
        // Lets callers fall back without a null check, e.g. to Undefined.
        final ContentFormat result = fromInternal(value);
        return result != null ? result : defaultReturn;
    }
}
