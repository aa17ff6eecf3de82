package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * The type of an attribute.
 *
 */
public enum AttributeType {
    /**
     * Single line.
     */
    SingleLine(0x01),
    /**
     * Multi-line.
     */
    MultiLine(0x02),
    /**
     * Multi-line modification of <em>AttributeDefinition</em>.
     */
    MultiLineAttributeDefinition(0x04);


    /**
     * Stored as a byte; the declared values 0x01, 0x02 and 0x04 all fit.
     */
    private final byte internalValue;

    private AttributeType(int internalValue) {
        this.internalValue = (byte) internalValue;
    }

    /**
     * Returns the internal value of this attribute type
     *
     * @return the internal value
     */
    public byte getInternalValue() {
        return internalValue;
    }

    /**
     * Converts an integer value to an {@code AttributeType}.
     *
     * @param internalValue the internal value
     * @return the type, or {@code null} if it is invalid.
     */
    @Nullable
    public static AttributeType fromInternal(int internalValue) {
        // Decoded with an explicit switch rather than by ordinal, because the values are single
        // bits, not 0, 1, 2. A new constant needs a matching case here.
        switch (internalValue) {
            case 0x01: return SingleLine;
            case 0x02: return MultiLine;
            case 0x04: return MultiLineAttributeDefinition;
        }
        // Every other value gives null, including 0 and combinations such as 0x03.
        return null;
    }

    /**
     * Converts an integer value to an {@code AttributeType}.
     *
     * @param internalValue the internal value
     * @param fallback the value to return if the given value is not valid as type
     * @return the type, or {@code fallback} if it is invalid.
     */
    @NotNull
    public static AttributeType fromInternal(int internalValue, @NotNull AttributeType fallback) {
        AttributeType type = fromInternal(internalValue);
        return type != null ? type : fallback;
    }
}
