package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * An enumeration of attribute flags.
 *
 */
public enum AttributeFlags implements BitFlag {
    // NOTE: this list has to be/remain consistent with the internal values
    /**
     * Invisible attribute
     */
    Invisible(0x00),

    /**
     * Constant attribute: This attribute can store only the value you assign to it. Constant attributes are useful for entering information that does not change for a specific block.
     * Let the user enter values - Uses the number of attributes to specify how many times to prompt for attribute values. For example, if you specify 5 attributes in a block, the user is prompted 5 times.
     */
    Fixed(0x01),

    /**
     * The value of the attribute must conform to an attribute that is specified elsewhere in the block.
     * Verify values entered by the user - With this option set, you are prompted for the tag name, the attribute
     * prompt, the default value of the attribute, and verification of all attribute values, only one time. If you
     * specify a fixed number of attributes, you do not have to specify values for each attribute tag for each new instance of the block.
     */
    Check(0x02),

    /**
     * Preset attribute. It is inserted automatically with the text string as it was defined as default.
     */
    Predefined(0x03);

    /** Empty set of flags. */
    public static final EnumBitMask<AttributeFlags> NONE = EnumBitMask.NONE16.cast(AttributeFlags.class);
    /** Full set of flags. */
    public static final EnumBitMask<AttributeFlags> ALL = EnumBitMask.get16(values());
    /**
     * Each constant keeps its own flag from SimpleBitFlag.get and forwards all mask operations to
     * it. The constructor argument, not the ordinal, decides which bit is meant.
     */
    private final BitFlag flag;

    private AttributeFlags(int bit) {
        flag = SimpleBitFlag.get(bit);
    }

    /**
     * The three BitFlag methods only forward to the wrapped flag, so every constant shares one
     * bit-handling implementation.
     */
    @Override
    public boolean isSetIn(@NotNull BitMask mask) {
        return flag.isSetIn(mask);
    }

    @NotNull
    @Override
    public BitMask setIn(@NotNull BitMask mask) {
        return flag.setIn(mask);
    }

    @NotNull
    @Override
    public BitMask clearIn(@NotNull BitMask mask) {
        return flag.clearIn(mask);
    }

    /**
     * Generate an {@code BitMask} from an internal DWG value.
     *
     * @param internalValue the value
     * @return the flags
     */
    @NotNull
    public static EnumBitMask<AttributeFlags> fromInternal(int internalValue) {
        // Uses the 16-bit mask variant, the same width as NONE and ALL, so masks built here and
        // those constants are of one kind.
        return EnumBitMask.get16(internalValue, AttributeFlags.class);
    }
}
