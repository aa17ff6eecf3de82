package unnamed;

/**
 * An integer value.
 */

public class IntegerValue extends AbstractWrapper<Integer>
{
    /**
     * Initializes the value.
     * @param value the initial object value
     */
    IntegerValue(Integer value)
    {
        super(value);
    }

    @Override
    protected void process(CountingWriter writer)
    {
        // Written under code 95, and only when the value is present.
        writer.writeIntegerIfPresent(95, value);
    }
}
