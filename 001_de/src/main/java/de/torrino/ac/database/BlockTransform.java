/*
 * Defines block transform flags whose set operations each delegate to a BitSetOperations that
 * CodecRegistry builds from the constant's code. This lets the constants be combined into
 * EnumFlags sets.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Block transform flags.
 *
 */
public enum BlockTransform implements BitSetOperations {

    None(0),
    ScaleTranslate(1),
    TransformBlock(2),
    ;

    private final BitSetOperations flags;
    BlockTransform(int code) {
        this.flags = CodecRegistry.of(code);
    }

    @Override
    public boolean isSubsetOf(BitField wholeSet) {
        return flags.isSubsetOf(wholeSet);
    }

    @Override
    public BitField and(BitField other) {
        return flags.and(other);
    }

    @Override
    public BitField or(BitField other) {
        return flags.or(other);
    }

    public static final EnumFlags<BlockTransform> flagType = EnumFlags.EMPTY_16.cast(BlockTransform.class);
    /**
     * The default set is built from raw code 1, the same code that ScaleTranslate is constructed
     * with.
     */
    public static final EnumFlags<BlockTransform> defaultType = EnumFlags.fromShort(1, BlockTransform.class);

    public static EnumFlags<BlockTransform> fromCode(int code) {
        return EnumFlags.fromShort(code, BlockTransform.class);
    }
}
