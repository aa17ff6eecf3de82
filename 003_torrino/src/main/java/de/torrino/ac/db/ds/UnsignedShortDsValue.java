/*
 * Holds a 16-bit value that is treated as unsigned but stored in a Java signed short. getValueType
 * reports UInt16, and write widens it to its unsigned int form and writes it under group code 71
 * through the 32-bit unsigned writer. equals and hashCode work on the raw stored short.
 */
package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * An unsigned short (16 bit) value
 */
public class UnsignedShortDsValue implements DsValue<Short>
{
    /**
     * The group code used to export this value to DXF
     */
    public static final short GROUP_CODE = (short) 71;
    /**
     * The current value
     */
    private final short value;

    /**
     * Constructor this value
     *
     * @param value the value
     */
    public UnsignedShortDsValue(short value)
    {
        this.value = value;
    }

    @NotNull
    @Override
    public DsValueType getValueType()
    {
        return DsValueType.UInt16;
    }

    @Override
    public Short getData()
    {
        // Returns the signed Short, so unsigned values from 32768 to 65535 come back negative.
        return value;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator w)
    {
        // nothing to do here
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException
    {
        // Masking with 0xFFFF undoes sign extension when the short is widened to int; for example,
        // stored -1 becomes 65535, not -1.
        writer.writeUInt32(GROUP_CODE, value & 0xFFFF);
    }

    @Override
	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        UnsignedShortDsValue that = (UnsignedShortDsValue) o;

        if (value != that.value)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // The signed short widened to int, so a stored 65535 hashes as -1; this is consistent with
        // equals.
        return value;
    }
}
