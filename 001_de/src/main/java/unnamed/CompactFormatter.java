package unnamed;

/**
 * Formats a <code>GroupValue</code> in a short, one-line form.
 */
final class CompactFormatter implements Converter<String, GroupValue>
{
    @Override
    public String apply(GroupValue element)
    {
        // Code padded to four columns, for example "  10: 1.5".
        return String.format("%4d: %s", element.getGroupCode(), element.valueString());
    }
}
