package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.i18n.I18n;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags for a "potential privacy leak".
 */
public enum PrivacyLeakFlags implements BitFlag {

    /** Extended Entity Data. */
    Eed(0, true, "PrivacyLeakFlags.EED"),
    /** Contains names. */
    Name(1, false, "PrivacyLeakFlags.Name"),
    /** Contains text. */
    Text(2, true, "PrivacyLeakFlags.Text"),
    /** Contains complex shape information. */
    ComplexShape(3, false, "PrivacyLeakFlags.ComplexShape"),
    /** Contains user data. */
    UserData(4, true, "PrivacyLeakFlags.UserData"),
    /** Contains path information. */
    Path(5, true, "PrivacyLeakFlags.Path");

    /** Empty set of flags. */
    @NotNull
    public static final EnumBitMask<PrivacyLeakFlags> NONE = EnumBitMask.NONE16.cast(PrivacyLeakFlags.class);
    /** The flags set for the header. */
    @NotNull
    public static final EnumBitMask<PrivacyLeakFlags> HEADER = EnumBitMask.get16(Name, Text, UserData, Path);
    /** The flags set for the extended entity data. */
    @NotNull
    public static final EnumBitMask<PrivacyLeakFlags> EED = EnumBitMask.get16(Eed);
    /** All the flags! */
    @NotNull
    public static final EnumBitMask<PrivacyLeakFlags> ALL = EnumBitMask.get16(values());

    /**
     * Single bit for this flag; the bit numbers 0 to 5 must stay unique and fit the 16-bit masks.
     */
    @NotNull
    private final BitFlag flag;
    @NotNull
    private final String i18nTag;
    /**
     * Marks whether this kind of data is classed as a high privacy risk.
     */
    private final boolean highRisk;

    /**
     * The bit number is independent of the ordinal, so constants may be reordered without changing
     * stored masks.
     */
    PrivacyLeakFlags(int bit, boolean highRisk, @NotNull String i18nTag) {
        this.flag = SimpleBitFlag.get(bit);
        this.highRisk = highRisk;
        this.i18nTag = i18nTag;
    }

    @NotNull
    public String getI18nTag() {
        return i18nTag;
    }

    /**
     * Return a localized description of the flag.
     * @return a localized description
     */
    @NotNull
    public String getLocalizedDescription() {
        // Looks the tag up in the resource bundle, so each tag needs an entry there.
        return I18n.getString(i18nTag);
    }

    public boolean isHighRisk() {
        return highRisk;
    }

    @Override
    public boolean isSetIn(@NotNull BitMask mask) {
        return flag.isSetIn(mask);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask mask) {
        return flag.setIn(mask);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask mask) {
        return flag.clearIn(mask);
    }

    /**
     * Return an enum bitmask from the internal values.
     * @param value the internal values
     * @return an enum bitmask
     */
    @NotNull
    public static EnumBitMask<PrivacyLeakFlags> fromInternal(int value) {
        // Reads the value as a 16-bit mask of these flags.
        return EnumBitMask.get16(value, PrivacyLeakFlags.class);
    }
}
