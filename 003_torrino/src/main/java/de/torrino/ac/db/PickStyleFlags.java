package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Various entity picking modes.
 */
public enum PickStyleFlags implements BitFlag {

    /** Selecting a single entity selects all entities in the group. */
    WithGroupSelection(0),

    /** Selecting an associative hatch selects its boundary objects. */
    WithAssociativeHatchSelection(1);

    /**
     * Each constant delegates its bit operations to a single-bit flag at its bit index.
     */
    @NotNull
    private final BitFlag flag;

    PickStyleFlags(int bit) {
        flag = SimpleBitFlag.get(bit);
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

    /** Neither groups nor associative hatches. */
    public static final EnumBitMask<PickStyleFlags> NO_GROUPS_NO_HATCHES = EnumBitMask.NONE16.cast(PickStyleFlags.class);

    /** Group selection, no associative hatch selection.  */
    public static final EnumBitMask<PickStyleFlags> WITH_GROUPS_NO_HATCHES = EnumBitMask.get16(new PickStyleFlags[] { WithGroupSelection });

    /** Associative hatch selection, no group selection.  */
    public static final EnumBitMask<PickStyleFlags> WITH_HATCHES_NO_GROUPS = EnumBitMask.get16(new PickStyleFlags[] { WithAssociativeHatchSelection });

    /** Group selection and associative hatch selection.  */
    public static final EnumBitMask<PickStyleFlags> WITH_GROUPS_AND_HATCHES = EnumBitMask.get16(new PickStyleFlags[] { WithGroupSelection, WithAssociativeHatchSelection });

    /***
     * Let {@link EnumBitMask} decide what instance to create.
     *
     * @param value The internal representation of the EnumBitMask.
     * @return The corresponding EnumBitMask instance.
     */
    @NotNull
    public static EnumBitMask<PickStyleFlags> fromInternal(int value) {
        // The four known combinations return the shared constants; for example 3 means both bit 0
        // and bit 1. Any other value builds a new mask.
        switch (value) {
        case 0:
            return NO_GROUPS_NO_HATCHES;
        case 1:
            return WITH_GROUPS_NO_HATCHES;
        case 2:
            return WITH_HATCHES_NO_GROUPS;
        case 3:
            return WITH_GROUPS_AND_HATCHES;
        default:
            return EnumBitMask.get16(value, PickStyleFlags.class);
        }
    }
}
