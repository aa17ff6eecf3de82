/*
 * Defines the display flags of an image, indexed 0 to 3. Each constant implements the bit-set
 * operations by forwarding every call to its own delegate, obtained from CodecRegistry. fromInt
 * turns a stored flag word into an EnumFlags set of these constants.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Different possible display properties.
 */
public enum DisplayProperty implements BitSetOperations {
    ShowImage(0),
    ShowNotAligned(1),
    UseClippingBoundary(2),
    UseTransparency(3);

    private final BitSetOperations delegate;

    DisplayProperty(int value) {
        delegate = CodecRegistry.of(value);
    }

    @Override
    public boolean isSubsetOf(BitField o) {
        return delegate.isSubsetOf(o);
    }

    @Override
    public BitField and(BitField o) {
        return delegate.and(o);
    }

    @Override
    public BitField or(BitField o) {
        return delegate.or(o);
    }

    /**
     * Stored properties are read through here; the value goes to the short-based EnumFlags factory
     * along with this enum's class.
     */
    public static EnumFlags<DisplayProperty> fromInt(int value) {
        return EnumFlags.fromShort(value, DisplayProperty.class);
    }


    /**
     * Empty display property flags
     */
    public static final EnumFlags<DisplayProperty> CLASS_PROPERTY
            = EnumFlags.EMPTY_16.cast(DisplayProperty.class);

    /**
     * Flags containing all of the possible values
     */
    public static final EnumFlags<DisplayProperty> ALL_VALUES
            = EnumFlags.ofElementsInterned16(DisplayProperty.values());


}
