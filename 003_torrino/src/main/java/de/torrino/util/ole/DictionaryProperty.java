package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulation of the dict property.
 *
 */
public class DictionaryProperty implements Property {
    /** The actual mapping. */
    @NotNull private final Map<Integer, String> dict = new HashMap<Integer, String>();

    /** Construction.
     * The data stream must be positioned at the beginning of the dictionary.
     * @param dataStream the stream to read from.
     * @param decoder the string decoder to use for reading strings. */
    DictionaryProperty(@NotNull final ByteBuffer dataStream, @NotNull final StringDecoder decoder) {
        // A count of zero or less leaves the dictionary empty.
        final int entries = dataStream.getInt();
        for (int i = 0; i < entries; ++i) {
            final int id = dataStream.getInt();
            // Length in characters for Unicode and in bytes otherwise.
            final int len = dataStream.getInt();
            final byte[] binary;

            // Checked before allocating so a corrupt length fails early instead of requesting a
            // huge array.
            if (len < 0 ||
                (decoder.isUnicode() ? len > dataStream.remaining() / 2 : len > dataStream.remaining())) {
                throw new BufferUnderflowException();
            }

            if (decoder.isUnicode()) {
                // Two bytes per character; e.g. 3 characters take 6 bytes plus 2 padding bytes.
                final int bLen = 2 * len;
                binary = new byte[bLen];
                dataStream.get(binary);
                // Unicode entries are padded to a multiple of 4 bytes
                final int padding = binary.length % 4;
                if (padding != 0) {
                    dataStream.position(dataStream.position() + (4 - padding));
                }
            } else {
                // ANSI entries are not padded.
                binary = new byte[len];
                dataStream.get(binary);
            }

            // A repeated id replaces the earlier entry.
            dict.put(id, decoder.fromBytes(binary));
        }
    }

    /**
     * {@inheritDoc}
     * For dictionaries this will always return {@code null}.
     */
    @Override
    @Nullable
    public String getName() {
        return null;
    }

    /**
     * Returns an unmodifiable mapping of the dictionary.
     * @return the mapping.
     */
    @NotNull
    public Map<Integer, String> getMapping() {
        return Collections.unmodifiableMap(dict);
    }

    /** {@inheritDoc} */
    @Override
    public int getId() {
        // A dictionary always reports id 0 and type Null.
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    @NotNull
    public ValueType getType() {
        return ValueType.Null;
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public Object getValue() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    @NotNull
    public Object getNonNullValue() {
        // Dictionaries carry no single value, so both value accessors always throw.
        throw new NullPointerException("called for dict!");
    }

    /** {@inheritDoc} */
    @Override @NotNull
    public <T> T getValueAs(@NotNull final Class<T> type) {
        throw new NullPointerException("called for dict!");
    }
}
