/*
 * Defines the sixteen-bit capability flags of an object, each constant pairing a bit position with
 * a localization tag. Bit tests and updates are delegated to a SimpleBitFlag built from the bit
 * position, so a constant acts like a plain flag on any BitMask. The static masks are prebuilt
 * 16-bit EnumBitMask combinations of these constants for common capability sets, and fromInternal
 * turns a stored integer into such a mask.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.i18n.I18n;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * The flags to define the capabilities of an object.
 */
public enum CapabilityFlags implements BitFlag
{
    /**
     * Bits 0 to 9 are exactly the set covered by ALL_OPERATIONS.
     */
    Erase            ( 0, "valCLASScapErase"),
    Transform        ( 1, "valCLASScapTransform"),
    Color            ( 2, "valCLASScapColor"),
    Layer            ( 3, "valCLASScapLayer"),
    LineType         ( 4, "valCLASScapLtype"),
    LineTypeScale    ( 5, "valCLASScapLtypeScale"),
    Visibility       ( 6, "valCLASScapVisibility"),
    Cloning          ( 7, "valCLASScapCloning"),
    LineWeight       ( 8, "valCLASScapLineweight"),
    PlotStyle        ( 9, "valCLASScapPlotStyle"),

    // own bits start here!
    DisableProxyWarning(10, "valCLASScapNoDialog"),
    /**
     * Bit 15 is the top bit of the 16-bit masks; bits 11 to 14 have no constant.
     */
    R13FormatProxy   (15, "valCLASScapR13Proxy"),
    ;

    @NotNull
    public static final EnumBitMask<CapabilityFlags> NONE = EnumBitMask.NONE16.cast(CapabilityFlags.class);
    public static final EnumBitMask<CapabilityFlags> ALL_OPERATIONS
            = EnumBitMask.get16(0x3FF, CapabilityFlags.class); // bits 0 - 9
    /**
     * 0x37F is 0x3FF minus 0x80, which clears bit 7 (Cloning) and keeps bits 0 to 6, 8 and 9.
     */
    public static final EnumBitMask<CapabilityFlags> ALL_OPERATIONS_BUT_CLONING
            = EnumBitMask.get16(0x37F, CapabilityFlags.class); // bits 0 - 9 except 7 (cloning)
    public static final EnumBitMask<CapabilityFlags> NO_PROXY_WARN
            = EnumBitMask.get16(DisableProxyWarning);
    public static final EnumBitMask<CapabilityFlags> R13_FORMAT_PROXY
            = EnumBitMask.get16(R13FormatProxy);
    public static final EnumBitMask<CapabilityFlags> ERASE_CLONE_NO_PROXY_WARN
            = EnumBitMask.combine16(Erase, Cloning, DisableProxyWarning);
    public static final EnumBitMask<CapabilityFlags> CLONE_NO_PROXY_WARN
            = EnumBitMask.combine16(Cloning, DisableProxyWarning);
    public static final EnumBitMask<CapabilityFlags> ERASE_NO_PROXY_WARN
            = EnumBitMask.combine16(Erase, DisableProxyWarning);
    /**
     * 4095 is 0xFFF, bits 0 to 11: all operations plus DisableProxyWarning at bit 10 and bit 11,
     * which no constant names.
     */
    public static final EnumBitMask<CapabilityFlags> FLAGS_4095
            = EnumBitMask.get16(4095, CapabilityFlags.class);

    @NotNull
    private final BitFlag flag;
    private final @NotNull String i18nTag;

    CapabilityFlags(int bit, @NotNull String i18nTag)
    {
        // All flag operations below go through this delegate, so the bit given here is the one
        // every mask test uses.
        flag = SimpleBitFlag.get(bit);
        this.i18nTag = i18nTag;
    }

    public @NotNull String getI18nTag()
    {
        return i18nTag;
    }

    /**
     * The text comes from I18n for the current tag, so it depends on what I18n holds for that tag.
     */
    public @NotNull String getLocalizedDescription()
    {
        return I18n.getString(i18nTag);
    }

    @Override
    public boolean isSetIn(@NotNull BitMask mask) {
        return flag.isSetIn(mask);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask mask) {
        // The result is whatever mask the delegate returns, so callers must use the return value
        // rather than assume the argument changed.
        return flag.setIn(mask);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask mask) {
        return flag.clearIn(mask);
    }

    /**
     * For example, 0x480 (1152) has bits 7 and 10 set, giving a mask with Cloning and
     * DisableProxyWarning.
     */
    public static @NotNull EnumBitMask<CapabilityFlags> fromInternal(int value) {
        return EnumBitMask.get16(value, CapabilityFlags.class);
    }
}
