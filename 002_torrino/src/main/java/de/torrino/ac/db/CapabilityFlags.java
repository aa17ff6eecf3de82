package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.i18n.I18n;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Possible capabilities flags/the existence of proxy graphics
 * for the entity.
 */
public enum CapabilityFlags implements BitFlag {
    Erase(0, "valCLASScapErase"),
    Transform(1, "valCLASScapTransform"),
    Color(2, "valCLASScapColor"),
    Layer(3, "valCLASScapLayer"),
    LineType(4, "valCLASScapLtype"),
    LineTypeScale(5, "valCLASScapLtypeScale"),
    Visibility(6, "valCLASScapVisibility"),
    Cloning(7, "valCLASScapCloning"),
    LineWeight(8, "valCLASScapLineweight"),
    PlotStyle(9, "valCLASScapPlotStyle"),
    /**
     * Setting this flag will disable the warning dialog on loading the drawing that informs
     * the user about unavailable proxy graphics.
     */
    DisableProxyWarning(10, "valCLASScapNoDialog"),
    /**
     * Setting this flag will use the R13 format proxy graphics code.
     */
    R13FormatProxy(15, "valCLASScapR13Proxy");

    @NotNull
    public static final EnumBitMask<CapabilityFlags> NONE = EnumBitMask.NONE16.cast(CapabilityFlags.class);
    /**
     * 0x03ff sets bits 0 to 9, which covers Erase through PlotStyle but not the proxy flags.
     */
    public static final EnumBitMask<CapabilityFlags> ALL_OPERATIONS = EnumBitMask.get16(0x03ff, CapabilityFlags.class);
    /**
     * All operations except cloning.
     */
    public static final EnumBitMask<CapabilityFlags> ALL_OPERATIONS_BUT_CLONING = EnumBitMask.get16(0x037f, CapabilityFlags.class);
    public static final EnumBitMask<CapabilityFlags> NO_PROXY_WARN = EnumBitMask.get16(DisableProxyWarning);
    public static final EnumBitMask<CapabilityFlags> R13_FORMAT_PROXY = EnumBitMask.get16(R13FormatProxy);

    /**
     * Mask combining erasure, cloning and the disabled proxy warning.
     */
    public static final EnumBitMask<CapabilityFlags> ERASE_CLONE_NO_PROXY_WARN =
        EnumBitMask.combine16(
            Erase, Cloning, DisableProxyWarning
        );

    /**
     * Mask combining cloning and the disabled proxy warning.
     */
    public static final EnumBitMask<CapabilityFlags> CLONE_NO_PROXY_WARN = EnumBitMask.combine16(Cloning, DisableProxyWarning);

    /**
     * Mask combining erasure and the disabled proxy warning.
     */
    public static final EnumBitMask<CapabilityFlags> ERASE_NO_PROXY_WARN = EnumBitMask.combine16(Erase, DisableProxyWarning);

    /// This mask leads to not showing any warning dialog about unavailable proxy graphics.
    public static final EnumBitMask<CapabilityFlags> DISABLE_PROXY_WARNING = EnumBitMask.get16(DisableProxyWarning);

    /**
     * 0x0fff sets bits 0 to 11, which includes DisableProxyWarning and the unnamed bit 11.
     */
    public static final EnumBitMask<CapabilityFlags> FLAGS_4095 = EnumBitMask.get16(0x0fff, CapabilityFlags.class);

    @NotNull
    private final BitFlag flag;
    @NotNull
    private final String i18nTag;

    private CapabilityFlags(int bit, @NotNull String i18nTag) {
        this.flag = SimpleBitFlag.get(bit);
        this.i18nTag = i18nTag;
    }

    @NotNull
    public String getI18nTag() {
        return i18nTag;
    }

    @NotNull
    public String getLocalizedDescription() {
        // The lookup uses the tag as a key, so renaming a tag requires the matching resource
        // entry.
        return I18n.getString(i18nTag);
    }

    public boolean isSetIn(@NotNull BitMask bitMask) {
        return flag.isSetIn(bitMask);
    }

    @NotNull
    public BitMask setIn(@NotNull BitMask bitMask) {
        return flag.setIn(bitMask);
    }

    @NotNull
    public BitMask clearIn(@NotNull BitMask bitMask) {
        return flag.clearIn(bitMask);
    }

    @NotNull
    public static EnumBitMask<CapabilityFlags> fromInternal(int restriction) {
        return EnumBitMask.get16(restriction, CapabilityFlags.class);
    }
}
