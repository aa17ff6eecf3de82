package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encapsulation of the Code Page property.
 *
 */
public class CodePageProperty extends TypedProperty {
    /** Construction.
     * @param dataStream the stream to read from.
     * @param decoder the string decoder to use for reading strings.
     * @throws IOException on errors. */
    CodePageProperty(@NotNull final ByteBuffer dataStream, @NotNull final StringDecoder decoder) throws IOException {
        // Property id 1; the type check follows the read, so the buffer has advanced even on
        // failure.
        super(1, new TypedPropertyValue(dataStream, decoder));

        if (typedValue.getType() != ValueType.Int2) {
            throw new IOException(String.format("Invalid type %s for CodePageProperty, expected %s!",
                                                typedValue.getType(), ValueType.Int2));
        }
    }

    /**
     * Returns the Code Page number to be used for decoding &lt;char&gt; values.
     * @return the Code Page (codepage, windows-identifier).
     */
    public short getCodePage() {
        // Stored as a signed 16-bit Int2, so code page numbers above 32767 come back negative.
        return typedValue.getValueAs(Short.class);
    }
}
