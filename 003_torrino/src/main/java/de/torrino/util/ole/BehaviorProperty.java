package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encapsulation of the Behavior property.
 *
 */
public class BehaviorProperty extends TypedProperty {
    /** Construction.
     * @param dataStream the stream to read from.
     * @param decoder the string decoder to use for reading strings.
     * @throws IOException on errors. */
    public BehaviorProperty(@NotNull final ByteBuffer dataStream, @NotNull final StringDecoder decoder) throws IOException {
        // The typed value is read before the check, so the buffer has advanced even when the type
        // is rejected.
        super(0x80000003, new TypedPropertyValue(dataStream, decoder));

        if (typedValue.getType() != ValueType.UInt4) {
            throw new IOException(String.format("Invalid type %s for BehaviorProperty, expected %s!",
                                                typedValue.getType(), ValueType.UInt4));
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getId() {
        // Must equal the id passed to super in the constructor.
        return 0x80000003;
    }

    /**
     * Returns the behavior.
     * If the reported value is invalid, defaults to {@link Behavior#CaseInsensitive}.
     * @return the behavior.
     */
    @NotNull
    public Behavior getBehavior() {
        // The unsigned 32-bit value is narrowed to int; anything that is not a valid ordinal
        // yields CaseInsensitive.
        return Behavior.fromInternal((int)typedValue.getValueAs(Long.class).longValue(), Behavior.CaseInsensitive);
    }
}
