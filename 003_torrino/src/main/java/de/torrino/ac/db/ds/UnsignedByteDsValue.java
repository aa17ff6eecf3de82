/*
 * Holds one byte that is read as unsigned (0 to 255) and stored as a Java signed byte.
 * getValueType reports UInt8, and write sends it to DXF under group code 282. equals and hashCode
 * compare the raw stored byte, so two values are equal exactly when their bits match.
 */
package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * An unsigned byte DS value
 */
public class UnsignedByteDsValue implements DsValue<Byte>
{
    /**
     * The group code used to export this value to DXF
     */
    public static final short GROUP_CODE = (short) 282;

    /**
     * The current value
     */
    private final byte value;

    /**
     * Constructor this value
     *
     * @param value the value
     */
    public UnsignedByteDsValue(byte value)
    {
        this.value = value;
    }

    @NotNull
    @Override
    public DsValueType getValueType()
    {
        return DsValueType.UInt8;
    }

    @Override
    public Byte getData()
    {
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
        // Java bytes are signed, so a negative byte gets 256 added to turn it back into its
        // unsigned value before the 16-bit write; for example, stored -1 becomes 255 and stored
        // -128 becomes 128.
        writer.writeInt16(GROUP_CODE, value < 0 ? value + 256 : value);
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

        UnsignedByteDsValue that = (UnsignedByteDsValue) o;

        if (value != that.value)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the signed byte widened to int, so a stored 255 hashes as -1; this still agrees
        // with equals, which compares the same raw byte.
        return (int) value;
    }
}
