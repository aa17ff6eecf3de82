package unnamed;

/**
 * Formats a <code>GroupValue</code> with group number on one line,
 * and value on a separate line.
 */
final class VerboseFormatter implements Converter<String, GroupValue>
{
    @Override
    public String apply(GroupValue element)
    {
        // Code padded to three columns, with the value on the next line.
        return String.format("%3d\n%s", element.getGroupCode(), element.valueString());
    }

}
