/*
 * Names the four MLINE entity flags; each constant wraps a bit value made by CodecRegistry.of from
 * its code and passes all three bit-set operations to it. DEFAULT holds only HasVertices.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * MLINE entity flags.
 */
public enum MLineFlags implements BitSetOperations {
    HasVertices(0),
    Closed(1),
    SuppressStartCaps(2),
    SuppressEndCaps(3);

    private final BitSetOperations bits;

    private MLineFlags(int code) {
        bits = CodecRegistry.of(code);
    }

    @Override
    public boolean isSubsetOf(BitField other) {
        return bits.isSubsetOf(other);
    }

    @Override
    public BitField and(BitField other) {
        return bits.and(other);
    }

    @Override
    public BitField or(BitField other) {
        return bits.or(other);
    }
    public static final EnumFlags<MLineFlags> ALL = EnumFlags.EMPTY_16.cast(MLineFlags.class);
    public static final EnumFlags<MLineFlags> DEFAULT = EnumFlags.ofElementsInterned16(new MLineFlags[]{HasVertices});

    /**
     * Decodes a stored bitmask through EnumFlags.fromShort; Mline calls it when it reads group
     * code 71.
     */
    public static EnumFlags<MLineFlags> fromBits(int bits) {
        return EnumFlags.fromShort(bits, MLineFlags.class);
    }
}
