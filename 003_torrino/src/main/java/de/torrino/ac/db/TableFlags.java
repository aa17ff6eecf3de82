package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags for (Table) entries.
 */
public enum TableFlags implements BitFlag, SimpleI18nTagProvider {
    /**
     * The first constructor value is a bit position, not a mask. Constants for different table
     * types reuse the same positions, e.g. LayerFrozen, BlockAnonymous and StyleShape all use bit
     * 0, so the meaning of a bit depends on the entry's table.
     */
    LayerFrozen(0, "valTableFlags:LayerFrozen"),
    LayerAutoFrozen(1, "valTableFlags:LayerAutoFrozen"),
    LayerLocked(2, "valTableFlags:LayerLocked"),
    /**
     * Bit 15 (0x000f is the position), which lies outside the low byte that MASK_BEFORE_2007
     * keeps.
     */
    LayerPlotting(0x000f, "valTableFlags:LayerPlotting"),

    ViewTargetPaper(0, "valTableFlags:ViewTargetPaper"),

    BlockAnonymous(0, "valTableFlags:BlockAnonymous"),
    BlockHasVariableAttributes(1, "valTableFlags:BlockHasVariableAttributes"),
    BlockXRef(2, "valTableFlags:BlockXRef"),
    BlockXRefOverlay(3, "valTableFlags:BlockXRefOverlay"),

    StyleShape(0, "valTableFlags:StyleShape"),
    StyleVertical(2, "valTableFlags:StyleVertical"),

    /**
     * Markierung von Table Entries (z.B. DIMSTYLEs) die weder in den Headervariablen noch innerhalb des Drawings
     * verwendet werden.
     */
    DimStyleUnknown(0, "valTableFlags:DimStyleUnknown"),

    /**
     * Referenceness flag.
     * This entry is dependent on another entry.
     */
    XRefDependent(0x0004, "valTableFlags:XRef"),

    /**
     * Resolved flag for dependent entries.
     */
    XRefResolved(0x0005, "valTableFlags:XRefResolved"),

    /**
     * Referenceness flag.
     * This entry has been used.
     */
    Referenced(0x0006, "valTableFlags:Referenced");

    /**
     * Mask for no bit.
     */
    @NotNull
    public static final EnumBitMask<TableFlags> NONE = (EnumBitMask.NONE16).<TableFlags>cast(TableFlags.class);

    /**
     * Mask for XRef and Overlay attribute bits.
     */
    public static final EnumBitMask<TableFlags> ANY_BLOCK_XREF = EnumBitMask.<TableFlags>get16(BlockXRef, BlockXRefOverlay);

    /**
     * Mask of the low 8 bits, used for values before 2007.
     */
    public static final EnumBitMask<TableFlags> MASK_BEFORE_2007 = TableFlags.fromInternal(0x00ff);

    /**
     * The "real" flag.
     */
    @NotNull
    private final BitFlag flag;

    /**
     * The I18n tag of the name.
     */
    @NotNull
    private final String i18nTag;

    /**
     * Creates an enum constant.
     * @param value     the flag's bit position
     * @param tag       the I18n tag
     */
    TableFlags(final int value, @NotNull final String tag) {
        this.flag = SimpleBitFlag.get(value);
        this.i18nTag = tag;
    }

    @Override
    public boolean isSetIn(@NotNull final BitMask o) {
        return this.flag.isSetIn(o);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull final BitMask o) {
        return this.flag.setIn(o);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull final BitMask o) {
        return this.flag.clearIn(o);
    }

    /**
     * Converts "internal" flags to an enum set.
     * @param internalValue the "internal" flags
     * @return              the corresponding enum set.
     */
    @NotNull
    public static EnumBitMask<TableFlags> fromInternal(final int internalValue) {
        // Only 16 bits are kept, so a value above 0xffff does not fit this mask.
        return EnumBitMask.<TableFlags>get16(internalValue, TableFlags.class);
    }

    /**
     * Gets the I18n tag.
     * @return  the I18n tag.
     */
    @Override
    @NotNull
    public String getI18nTag() {
        return this.i18nTag;
    }
}
