package de.torrino.ac.db.ds;

import de.torrino.annotation.NotNull;

/**
 * A reference dataset value simply containing data as an unspecified byte stream.
 * The length of the byte stream is not stored. The length must (of course) be known by the creator
 * of the value.
 */
public class StreamDsValue extends ByteArrayDsValue
{
    /**
     * Creates a new ref dataset value with the given data.
     *
     * @param data the data
     */
    public StreamDsValue(byte[] data)
    {
        // No length is stored with these bytes, so whoever reads the value back must already know
        // how many there are.
        super(data);
    }

    @NotNull
    @Override
    public DsValueType getValueType()
    {
        return DsValueType.Stream;
    }
}
