package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

/**
 * How to interpret the HATCH pattern.
 */
public enum PatternTypeFlags implements BitFlag {
    /** If set, the rotation angle is absolute. */
    AbsoluteRotation(0),
    /** If set, the pattern definition contains embedded text. */
    EmbeddedText(1),
    /** If set, the pattern definition contains an embedded shape. */
    EmbeddedShape(2);

    /**
     * Each constant delegates its bit operations to a single-bit flag at its bit index.
     */
    private final BitFlag flag;

    PatternTypeFlags(int bit) {
        this.flag = SimpleBitFlag.get(bit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSetIn(@NotNull BitMask bitArray) {
        return flag.isSetIn(bitArray);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask bitArray) {
        return flag.setIn(bitArray);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @NotNull BitMask clearIn(@NotNull BitMask bitArray) {
        return flag.clearIn(bitArray);
    }

    /** The trivial case: no flags. */
    public static final EnumBitMask<PatternTypeFlags> PATTERN_TYPE_SIMPLE = EnumBitMask.NONE16.cast(PatternTypeFlags.class);

    /***
     * Let {@link EnumBitMask} decide what instance to create.
     * Warns about bits outside of the known flags.
     *
     * @param value The internal representation of the EnumBitMask.
     * @return The corresponding EnumBitMask instance.
     */
    @NotNull
    public static EnumBitMask<PatternTypeFlags> fromInternal(int value) {
        // 0x07 covers the three known bits 0 to 2; for example, a value of 8 triggers the warning,
        // but the value is still used as it stands.
        if ((value & ~0x07) != 0) {
            Debug.warn("Unexpected PatternTypeFlags representation: %0", value);
        }
        return EnumBitMask.get16(value, PatternTypeFlags.class);
    }
}
