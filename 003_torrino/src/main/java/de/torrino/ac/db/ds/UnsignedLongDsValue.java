/*
 * Holds a 64-bit value that is treated as unsigned but stored in a Java signed long. getValueType
 * reports UInt64, and write passes the raw long to the writer's unsigned 64-bit method under group
 * code 320. equals compares the raw bits, and hashCode folds them into an int.
 */
package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * An unsigned 64 bit integer DS value
 */
public class UnsignedLongDsValue implements DsValue<Long>
{
    /**
     * The group code used to export this value to DXF
     */
    public static final short GROUP_CODE = (short) 320;
    /**
     * The current value
     */
    private final long value;

    /**
     * Constructor this value
     *
     * @param value the value
     */
    public UnsignedLongDsValue(long value)
    {
        this.value = value;
    }

    @NotNull
    @Override
    public DsValueType getValueType()
    {
        return DsValueType.UInt64;
    }

    @Override
    public Long getData()
    {
        // The boxed Long is signed, so any unsigned value above 2^63-1 comes back negative and
        // callers must read it as unsigned themselves.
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
        // The bits are passed on unchanged; any unsigned reading of a negative long is up to
        // writeUInt64.
        writer.writeUInt64(GROUP_CODE, value);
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

        UnsignedLongDsValue that = (UnsignedLongDsValue) o;

        if (value != that.value)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // XORs the high 32 bits onto the low 32 bits and keeps the low int, so both halves affect
        // the hash; for example, 1L<<32 hashes to 1.
        return (int) (value ^ (value >>> 32));
    }
}
