package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Scalability options for inserted blocks.
 *
 */
public enum BlockScalability {
    /**
     * The items can be scaled up or down in any direction.
     */
    Unrestricted,
    /**
     * Items can be scaled only up or down uniformly.
     */
    UniformOnly;// do not change the order of these values as they are tied to constants in the code!

    /**
     * The ordinal is the internal value: 0 is Unrestricted, 1 is UniformOnly. Both lookups index
     * this array.
     */
    public final static BlockScalability[] VALUES = values();

    /**
     * Gets a {@code BlockScalability} from an internal value
     *
     * @param internalValue the internal value
     * @return the {@code BlockScalability} for the value, or {@code null} if the value is invalid.
     */
    @Nullable
    public static BlockScalability fromInternal(int internalValue) {
        // Any value outside 0..1, including negative values, gives null.
        return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    /**
     * Gets a {@code BlockScalability} from an internal value, with a fallback if the value is invalid.
     *
     * @param internalValue the internal value
     * @param fallback the value to use for invalid value
     * @return the {@code BlockScalability} for the value, or {@code fallback} if the value is invalid.
     */
    @NotNull
    public static BlockScalability fromInternal(int internalValue, @NotNull BlockScalability fallback) {
        // Same range rule, but values outside 0..1 give the fallback instead of null.
        return Enums.getEnumFromOrdinal(VALUES, internalValue, fallback);
    }
}
