/*
 * Wraps one fixed double as a DS value of type Float64 and writes it as a single DXF group 40
 * entry. There are no nested objects, so prepareWrite has nothing to do. Equality and hashing both
 * go through the Primitives helpers on the raw double.
 */
package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;

/**
 * DS Value storing a double value.
 */
public class DoubleDsValue implements DsValue<Double>
{
    /**
     * Group code used by write for the value.
     */
    public static final short GROUP_CODE = 40;

    private final double value;

    public DoubleDsValue(final double value)
    {
        this.value = value;
    }

    @NotNull
    @Override
    public DsValueType getValueType()
    {
        return DsValueType.Float64;
    }

    @Override
    public Double getData()
    {
        return this.value;
    }

    @Override
    public void prepareWrite(@NotNull final WritePreparator writePreparator)
    {
        // no nested objects to prepare
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        writer.writeFloat(GROUP_CODE, this.value);
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        // The exact class check means that an instance of a subclass never equals a plain
        // DoubleDsValue.
        if (o == null || getClass() != o.getClass()) return false;
        final DoubleDsValue that = (DoubleDsValue) o;
        return Primitives.areEqual(that.value, this.value);
    }

    @Override
    public int hashCode()
    {
        return Primitives.hash(this.value);
    }
}
