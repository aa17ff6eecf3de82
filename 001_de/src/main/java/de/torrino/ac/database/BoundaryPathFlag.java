/*
 * Enumerates the flags of a hatch boundary path. Each constant is built from an integer code and
 * passes isSubsetOf, and, and or on to the bit-set object that CodecRegistry.of returns for that
 * code. EnumFlags sets combine the constants, and fromCode turns an int mask into such a set.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Flags for boundary paths of hatches
 */
public enum BoundaryPathFlag implements BitSetOperations {
    External(0),
    Polyline(1),
    Derived(2),
    Textbox(3),
    Outermost(4),
    Open(5),
    SelfIntersecting(6),
    TextIsIsland(7),
    DuplicateLoop(8),
    Annotative(9),
    Unscalable(10),
    ForceAnnotativesVisible(11),
    OrientationToPaper(12),
    AnnotativeBlock(13);

    /**
     * Bit-set object for this constant's code; every BitSetOperations call on the constant is
     * delegated to it.
     */
    private final BitSetOperations bits;

    public static final EnumFlags<BoundaryPathFlag> emptySet = EnumFlags.EMPTY_32.cast(BoundaryPathFlag.class);
    /**
     * A new boundary path starts as both External and Outermost.
     */
    public static final EnumFlags<BoundaryPathFlag> defaultSet = EnumFlags.ofElements32(External, Outermost);

    BoundaryPathFlag(int code) {
        bits = CodecRegistry.of(code);
    }

    @Override
    public boolean isSubsetOf(BitField f) {
        return bits.isSubsetOf(f);
    }

    @Override
    public BitField and(BitField f) {
        return bits.and(f);
    }

    @Override
    public BitField or(BitField f) {
        return bits.or(f);
    }

    /**
     * Flag set for bit 15
     */
    static final EnumFlags<BoundaryPathFlag> bit15Set = EnumFlags.fromInt(0x8000, BoundaryPathFlag.class);

    /**
     * Builds the flag set from an int bit mask via EnumFlags.fromInt, so several flags can come
     * from one code.
     */
    public static EnumFlags<BoundaryPathFlag> fromCode(int i) {
        return EnumFlags.fromInt(i, BoundaryPathFlag.class);
    }
}
