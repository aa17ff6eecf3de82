package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.annotation.NotNull;
import de.torrino.i18n.I18n;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * The {@code BackgroundFillFlags} represent the "Background fill" settings on MText entities.
 */
@SuppressWarnings({"SpellCheckingInspection"})
public enum BackgroundFillFlags implements BitFlag, SimpleI18nTagProvider {
    /**
     * Use color for background.
     */
    UsesColor(0x0, "valMTEXT_BG_FILL_COLOR", AcVersion.VERSION_ACAD_2004),
    /**
     * Use drawing window color as background.
     */
    Window(0x1, "valMTEXT_BG_FILL_WINDOW", AcVersion.VERSION_ACAD_2004),

    /**
     * Frame the text instead of filling the background.
     */
    TextFrame(0x4, "valMTEXT_BG_FILL_TEXT_FRAME", AcVersion.VERSION_ACAD_2018);


    /** The empty set */
    @NotNull public static final EnumBitMask<BackgroundFillFlags> NONE = EnumBitMask.NONE32.cast(BackgroundFillFlags.class);

    // Mask operations are forwarded to this flag, built from the constructor's first argument.
    private final BitFlag flag;
    @NotNull private final String i18nTag;
    // The version that introduced the flag. TextFrame carries a later version than the other two.
    @NotNull private final AcVersion since;

    private BackgroundFillFlags(int bit, @NotNull String i18nTag, @NotNull AcVersion since) {
        flag = SimpleBitFlag.get(bit);
        this.i18nTag = i18nTag;
        this.since = since;
    }

    // The tag is the key that getLocalizedDescription passes to I18n.getString.
    @Override
    @NotNull
    public String getI18nTag() {
        return i18nTag;
    }

    /**
     * @return the localized description
     */
    @NotNull
    public String getLocalizedDescription() {
        // The text is looked up on every call, not cached in the constant.
        return I18n.getString(i18nTag);
    }

    /**
     * @return the version in which this flag was introduced
     */
    @NotNull
    public AcVersion getSince() {
        return since;
    }

    // The three BitFlag methods only forward to the wrapped flag.
    @Override
    public boolean isSetIn(@NotNull BitMask mask) {
        return flag.isSetIn(mask);
    }

    @NotNull
    @Override
    public BitMask setIn(@NotNull BitMask mask) {
        return flag.setIn(mask);
    }

    @NotNull
    @Override
    public BitMask clearIn(@NotNull BitMask mask) {
        return flag.clearIn(mask);
    }

    /**
     * Generate an {@code BitMask} from an internal DWG value.
     *
     * @param internalValue the value
     * @return the flags
     */
    @NotNull
    public static EnumBitMask<BackgroundFillFlags> fromInternal(int internalValue) {
        // Uses the 32-bit mask variant, the same width as NONE.
        return EnumBitMask.get32(Integer.valueOf(internalValue), BackgroundFillFlags.class);
    }
}
