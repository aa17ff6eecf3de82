/*
 * Immutable typed value that holds one double, is tagged Float64 and writes itself into a
 * CountingWriter table. Equality and hashing follow the bit-level rules of Double.
 */
package unnamed;

public class DoubleValue implements TypedValue<Double>
{
    private final double value;

    public DoubleValue(double value)
    {
        this.value = value;
    }

    @Override
    public DataType getType()
    {
        return DataType.Float64;
    }

    public Double getDoubleValue()
    {
        return value;
    }

    @Override
    public void visitEntity(ChangeListener listen)
    {
    }

    @Override
    public void visitTable(CountingWriter cw)
    {
        cw.addDouble(40, value);
    }

    @Override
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

        DoubleValue that = (DoubleValue)o;

        // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0, unlike ==.
        if (Double.compare(that.value, value) != 0)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // XORs the high and low 32 bits of the raw value, as Double.hashCode does, so equal values
        // give equal hashes.
        long temp = Double.doubleToLongBits(value);
        return (int) (temp ^ (temp >>> 32));
    }

    @Override
    public Double getValue()
    {
        return getDoubleValue();
    }
}
