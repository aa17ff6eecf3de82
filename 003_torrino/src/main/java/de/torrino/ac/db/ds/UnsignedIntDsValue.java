package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * An unsigned 32 bit integer DS value
 */
public class UnsignedIntDsValue implements DsValue<Integer>
{

    /**
     * The group code used to export this value to DXF
     */
    public static final short GROUP_CODE = (short) 93;
    /**
     * The current value
     */
    private final int value;

    /**
     * Constructor this value
     *
     * @param value the value
     */
    public UnsignedIntDsValue(int value)
    {
        this.value = value;
    }

    @NotNull
    @Override
    public DsValueType getValueType()
    {
        return DsValueType.UInt32;
    }

    @Override
    public Integer getData()
    {
        // The int holds the unsigned bits, so values above 2147483647 come back negative, e.g.
        // 4294967295 reads as -1.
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
        // The raw bits are passed on unchanged; reading them as unsigned is left to the writer.
        writer.writeUInt32(GROUP_CODE, value);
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

        UnsignedIntDsValue that = (UnsignedIntDsValue) o;

        if (value != that.value)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // The bits themselves serve as hash, consistent with equals.
        return value;
    }
}
