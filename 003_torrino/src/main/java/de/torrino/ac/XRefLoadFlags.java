package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags for loading XRefs.
 *
 */
public enum XRefLoadFlags implements BitFlag {
    /** Load xrefs */
    LoadXRefs(0),
    /** Load xrefs recursively */
    LoadXRefsRecursively(1),
    /** Load overlays */
    LoadOverlays(2),
    /** Load overlays recursively */
    LoadOverlaysRecursively(3), ;

    /** No xrefs */
    @NotNull
    public static final EnumBitMask<XRefLoadFlags> NONE = EnumBitMask.NONE16.cast(XRefLoadFlags.class);
    /** Load xrefs recursively and overlays without recursion */
    @NotNull
    public static final EnumBitMask<XRefLoadFlags> DEFAULT = EnumBitMask.combine(
            LoadXRefs,
            LoadXRefsRecursively,
            LoadOverlays);
    /** Load xrefs (not overlays) recursively */
    @NotNull
    public static final EnumBitMask<XRefLoadFlags> XREF_DEFAULT = EnumBitMask.combine(
            LoadXRefs,
            LoadXRefsRecursively);
    /** Load xrefs and overlays recursively */
    public static final EnumBitMask<XRefLoadFlags> ANY_RECURSION = EnumBitMask.combine(
            LoadXRefsRecursively,
            LoadOverlaysRecursively);

    /**
     * Each constant delegates its bit logic to a shared simple flag built from its bit index, so
     * LoadOverlays (bit 2) tests the mask value 4.
     */
    @NotNull
    private final BitFlag flag;

    /**
     * The bit index is a position, not a mask value: LoadOverlaysRecursively(3) corresponds to
     * mask value 8.
     */
    XRefLoadFlags(int bit) {
        flag = SimpleBitFlag.get(bit);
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
     * Creates a set of flags from an internal bitmask
     *
     * @param mask number mask
     * @return set of flags
     */
    @NotNull
    public static EnumBitMask<XRefLoadFlags> fromInternal(int mask) {
        // Interprets the integer as a 16-bit mask, so only the low 16 bits can matter and bits 4
        // and up carry no constant of this enum.
        return EnumBitMask.get16(mask, XRefLoadFlags.class);
    }
}
