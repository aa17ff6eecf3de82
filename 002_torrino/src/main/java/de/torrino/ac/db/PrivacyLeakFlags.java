package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.i18n.I18n;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags concerning data that is suspected to contain privacy related data.
 */
public enum PrivacyLeakFlags implements BitFlag {

    /**
     * Extended entity data.
     */
    Eed             ( 0, true, "PrivacyLeakFlags.EED"),

    /**
     * Names, e.g. of layers, text styles, etc.
     */
    Name            ( 1, false, "PrivacyLeakFlags.Name"),

    /**
     * Text.
     */
    Text            ( 2, true, "PrivacyLeakFlags.Text"),

    /**
     * Complex shapes.
     */
    ComplexShape    ( 3, false, "PrivacyLeakFlags.ComplexShape"),

    /**
     * User data.
     */
    UserData        ( 4, true, "PrivacyLeakFlags.UserData"),

    /**
     * Path data.
     */
    Path            ( 5, true, "PrivacyLeakFlags.Path");


    /**
     * Mask that contains no flags (i.e. 0).
     */
    @NotNull
    public static final EnumBitMask<PrivacyLeakFlags> NONE = EnumBitMask.NONE16.cast(PrivacyLeakFlags.class);

    /**
     * Mask that contains the header flags.
     */
    @NotNull
    public static final EnumBitMask<PrivacyLeakFlags> HEADER = EnumBitMask.get16(Name, Text, UserData, Path);

    /**
     * Mask that contains the EED flag.
     */
    @NotNull
    public static final EnumBitMask<PrivacyLeakFlags> EED = EnumBitMask.get16(Eed);

    /**
     * Mask that contains all flags.
     */
    @NotNull
    public static final EnumBitMask<PrivacyLeakFlags> ALL = EnumBitMask.get16(values());

    /**
     * Mask that contains the name bit.
     */
    public static final EnumBitMask<PrivacyLeakFlags> NAMES = EnumBitMask.get16(Name);

    /**
     * Mask that contains the name and text bits.
     */
    public static final EnumBitMask<PrivacyLeakFlags> NAMES_AND_TEXT = EnumBitMask.get16(Name, Text);


    /**
     * Each constant delegates its bit operations to a SimpleBitFlag built from its bit index; for
     * example Path uses bit 5, which is value 32.
     */
    @NotNull
    private final BitFlag flag;
    @NotNull
    private final String i18nTag;
    /**
     * Marks flags rated as high risk: Eed, Text, UserData and Path are true, while Name and
     * ComplexShape are false.
     */
    private final boolean highRisk;

    //------------------------------------------------------------
    // INTERNAL API

    PrivacyLeakFlags(int bit, boolean highRisk, @NotNull String i18nTag) {
        flag = SimpleBitFlag.get(bit);
        this.highRisk = highRisk;
        this.i18nTag = i18nTag;
    }

    //------------------------------------------------------------
    // RANDOM INTERFACE

    /**
     * Returns the I18n tag of this flag.
     *
     * @return the I18n tag
     */
    @NotNull
    public String getI18nTag() {
        return i18nTag;
    }

    /**
     * Returns the localized description of this flag.
     *
     * @return the localized description
     */
    @NotNull
    public String getLocalizedDescription() {
        return I18n.getString(i18nTag);
    }

    /**
     * Returns whether this flag describes a high privacy risk.
     *
     * @return whether this flag describes a high privacy risk
     */
    public boolean isHighRisk() {
        return highRisk;
    }

    //------------------------------------------------------------
    // INTERNAL API

    /**
     * Returns an enum bit mask for the given internal value.
     *
     * @param internalValue the internal value
     * @return an enum bit mask
     */
    @NotNull
    public static EnumBitMask<PrivacyLeakFlags> fromInternal(int internalValue){
        // Masks are 16 bits wide, which matches the get16 masks above; the six defined flags only
        // use bits 0 to 5.
        return EnumBitMask.get16(internalValue, PrivacyLeakFlags.class);
    }

    //------------------------------------------------------------
    // DELEGATE IMPLEMENTATION

    @Override
    public boolean isSetIn(@NotNull BitMask mask) {
        // Delegates to the underlying bit flag, so the enum ordinal plays no part in the mask
        // value.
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

}
