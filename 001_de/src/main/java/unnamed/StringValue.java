package unnamed;

/**
 * A string.
 */

public class StringValue extends AbstractWrapper<String>
{
    /**
     * Initializes the value.
     * @param value the initial object value
     */
    StringValue(String value)
    {
        super(value);
    }

    @Override
    protected void process(CountingWriter writer)
    {
        // Always written under group code 1.
        writer.addString(1, value);
    }
}
