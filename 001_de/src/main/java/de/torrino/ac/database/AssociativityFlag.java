/*
 * Models the four point-reference bits of a dimension associativity record as enum constants, each
 * forwarding its bit-set operations to a bit object built from its index by CodecRegistry.of. The
 * static helpers turn an integer bitmask into a typed flag set and turn a flag set back into a
 * list of constants by filtering VALUES.
 */
package de.torrino.ac.database;

import java.util.List;

import unnamed.BitSetOperations;
import unnamed.BitField;
import unnamed.EnumFlags;
import unnamed.CodecRegistry;

/**
 * Associativity flag for DIMASSOC.
 */
public enum AssociativityFlag implements BitSetOperations {
    FirstPointReference(0),
    SecondPointReference(1),
    ThirdPointReference(2),
    FourthPointReference(3);

    private final BitSetOperations bits;

    AssociativityFlag(final int index) {
        bits = CodecRegistry.of(index);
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

    /**
     * Cached once because values() returns a fresh array on every call; toList filters this array
     * each time it runs.
     */
    static final AssociativityFlag[] VALUES = values();
    public static final EnumFlags<AssociativityFlag> SET_TYPE = EnumFlags.EMPTY_32.cast(AssociativityFlag.class);

    public static EnumFlags<AssociativityFlag> fromCode(int code) {
        return EnumFlags.fromInt(code, AssociativityFlag.class);
    }

    public static List<AssociativityFlag> toList(EnumFlags<AssociativityFlag> flags) {
        return flags.filterArray(VALUES);
    }
}
