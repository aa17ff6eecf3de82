/*
 * Enumerates 23 table override flags, each bound at construction to a bit position from 0 to 22
 * and to a predicate over TableStyleOverrides. Set operations on a single flag go to a
 * BitSetOperations built by CodecRegistry.of for its bit. Flag sets are built from plain int masks
 * through EnumFlags.fromInt, either in ofMask or in OVERRIDES_MASK.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;
import unnamed.Predicate;

/**
 * The override flags for a table
 */
public enum TableOverride implements BitSetOperations {
    /**
     * The first argument is the bit position. The predicate tests whether the table's overrides set
     * the overridden value.
     */
    OverrideTitleSuppressed(0, new HasTitleSuppressed()),
    /**
     * Each bit argument equals the constant's ordinal, for example OverrideDataRowHeight is
     * ordinal 22 and bit 22, so a new constant goes at the end with the next bit.
     */
    OverrideHeaderSuppressed(1, new NeverMatch()),
    OverrideFlowDirection(2, new HasFlowDirection()),
    OverrideHorizontalCellMargin(3, new HasHorizontalCellMargin()),
    OverrideVerticalCellMargin(4, new HasVerticalCellMargin()),
    OverrideTitleRowColor(5, new HasTitleRowColor()),
    OverrideHeaderRowColor(6, new HasHeaderRowColor()),
    OverrideDataRowColor(7, new HasDataRowColor()),
    OverrideTitleRowNoFill(8, new HasTitleRowNoFill()),
    OverrideHeaderRowNoFill(9, new HasHeaderRowNoFill()),
    OverrideDataRowNoFill(10, new HasDataRowNoFill()),
    OverrideTitleRowFillColor(11, new HasTitleRowFillColor()),
    OverrideHeaderRowFillColor(12, new HasHeaderRowFillColor()),
    OverrideDataRowFillColor(13, new HasDataRowFillColor()),
    OverrideTitleRowAlignment(14, new HasTitleRowAlignment()),
    OverrideHeaderRowAlignment(15, new HasHeaderRowAlignment()),
    OverrideDataRowAlignment(16, new HasDataRowAlignment()),
    OverrideTitleRowTextStyle(17, new HasTitleTextStyle()),
    OverrideHeaderRowTextStyle(18, new HasHeaderTextStyle()),
    OverrideDataRowTextStyle(19, new HasDataTextStyle()),
    OverrideTitleRowHeight(20, new HasTitleRowHeight()),
    OverrideHeaderRowHeight(21, new HasHeaderRowHeight()),
    OverrideDataRowHeight(22, new HasDataRowHeight()),
    
    ; // 0 .. 22

    public static final EnumFlags<TableOverride> ALL_OVERRIDES =
                    EnumFlags.EMPTY_32.cast(TableOverride.class);

    /**
     * 0x7FFFFF sets the 23 bits 0 to 22, which matches the highest bit used, 22.
     */
    public static final EnumFlags<TableOverride> OVERRIDES_MASK =
            EnumFlags.fromInt(0x7FFFFF, TableOverride.class);

    /**
     * The bit operations for this flag's position; isSubsetOf, and and or forward to it unchanged.
     */
    private final BitSetOperations delegate;
    /**
     * The predicate given at construction alongside the bit.
     */
    private final Predicate<unnamed.TableStyleOverrides> applier;

    TableOverride(int bit, Predicate<unnamed.TableStyleOverrides> applier) {
        this.delegate = CodecRegistry.of(bit);
        this.applier = applier;
    }

    @Override
    public boolean isSubsetOf(BitField f) {
        return delegate.isSubsetOf(f);
    }

    @Override
    public BitField and(BitField f) {
        return delegate.and(f);
    }

    @Override
    public BitField or(BitField f) {
        return delegate.or(f);
    }

    /**
     * Converts whatever int it gets; OVERRIDES_MASK is not applied here, so bits above 22 reach
     * fromInt as given.
     */
    public static EnumFlags<TableOverride> ofMask(int mask) {
        return EnumFlags.fromInt(mask, TableOverride.class);
    }
}
