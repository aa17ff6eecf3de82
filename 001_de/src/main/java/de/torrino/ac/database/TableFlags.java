package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Generic flags that are valid on several kinds of symbol tables.
 */
public enum TableFlags implements Labeled, BitSetOperations
{
    // layer bits
    /** Set if the layer is frozen */
    LayerFrozen(0, "valTableFlags:LayerFrozen"),
    /** Set if the layer is automatically frozen */
    LayerAutoFrozen(1, "valTableFlags:LayerAutoFrozen"),
    /** Set if the layer is locked */
    LayerLocked(2, "valTableFlags:LayerLocked"),
    /** Layer plotting flag */
    LayerPlotting(15, "valTableFlags:LayerPlotting"),

    // viewport bits
    /** Set if the viewport has a paperspace target location */
    ViewTargetPaper(0, "valTableFlags:ViewTargetPaper"),

    // block bits
    /** Set if the block is anonymous */
    BlockAnonymous(0, "valTableFlags:BlockAnonymous"),
    /** Set if the block has variable attributes */
    BlockHasVariableAttributes(1, "valTableFlags:BlockHasVariableAttributes"),
    /** Set if the block is an external reference */
    BlockXRef(2, "valTableFlags:BlockXRef"),
    /** Set if the block is an external reference overlay */
    BlockXRefOverlay(3, "valTableFlags:BlockXRefOverlay"),

    // style bits
    /** Set if the style is a shape file style */
    StyleShape(0, "valTableFlags:StyleShape"),
    /** Set if the style is for vertical text */
    StyleVertical(2, "valTableFlags:StyleVertical"),

    // dim style bits
    DimStyleUnknown(0, "valTableFlags:DimStyleUnknown"),

    // common bits
    /** The record is externally dependent (e.g. on an XREF) */
    XRefDependent(4, "valTableFlags:XRef"),
    /** The external dependency has been resolved */
    XRefResolved(5, "valTableFlags:XRefResolved"),
    /** The table entry is referenced */
    Referenced(6, "valTableFlags:Referenced");

    /**
     * No flag set: the flags of a block that has read none.
     */
    public static final EnumFlags<TableFlags> ALL_FLAGS = EnumFlags.fromShort(0, TableFlags.class);

    /**
     * The external reference block flags.
     */
    public static final EnumFlags<TableFlags> BLOCK_XREF_PAIR = EnumFlags.ofElements16(BlockXRef, BlockXRefOverlay);

    /**
     * The flags of the low byte.
     */
    public static final EnumFlags<TableFlags> LOW_BYTE_FLAGS = fromMask(0xFF);

    private final BitSetOperations delegate;
    private final String label;

    /**
     * The first argument is a bit position, so different tables can reuse the same position for
     * different meanings.
     */
    private TableFlags(int bitorder, String label) {
        this.delegate = CodecRegistry.of(bitorder);
        this.label = label;
    }

    // DELEGATED METHODS

    @Override
    public boolean isSubsetOf(BitField f) { return delegate.isSubsetOf(f); }

    @Override
    public BitField and(BitField f) { return delegate.and(f); }

    @Override
    public BitField or(BitField f) { return delegate.or(f); }

    /**
     * Decodes an integer mask into flags; a bit shared by several constants presumably sets all of
     * them.
     */
    public static EnumFlags<TableFlags> fromMask(int mask) {
        return EnumFlags.fromShort(mask, TableFlags.class);
    }

    @Override
    public String getLabel() {
        return label;
    }
}
